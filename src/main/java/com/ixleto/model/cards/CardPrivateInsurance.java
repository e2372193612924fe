/*
 * Private-insurance card. It finds the policy-number label, the policy-type spinner and a next
 * button, then loads the given company's departments from the web service and lists their names in
 * the spinner. departName is handed to the spinner adapter before the request; the callback fills
 * it from the response and only then attaches the adapter to the spinner. Any unsuccessful
 * response leads to a relogin and a repeat of the request for the same company.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.Spinner;

import com.ixleto.R;
import com.ixleto.adapter.SpinnerAdapter;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.FloatLabel;
import com.ixleto.manager.Token;
import com.ixleto.model.DepartmentList;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Validation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardPrivateInsurance extends BaseCard {
    private FloatLabel mSeveralPolicy;
    private SpinnerAdapter adapterDepart;
    private WebService webService;
    private String mIdCompany;
    private Spinner departmentSpinner;
    /**
     * Kept in step with departName: after a load, index i of departName is the name of the
     * department at index i here.
     */
    private List<DepartmentList.Department> departmentArrayList = new ArrayList<>();
    private List<String> departName = new ArrayList<>();
    private AppCompatButton btnNext;

    public CardPrivateInsurance(AppCompatActivity activity, String idCompany) {
        super.setActivity(activity);
        mIdCompany = idCompany;
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A new service is created here, replacing the one made in the constructor.
        webService = WebService.retrofit.create(WebService.class);

        mSeveralPolicy = (FloatLabel) ((Activity)view.getContext()).findViewById(R.id.several_policy);
        Validation.textWatcher(mSeveralPolicy);

        departmentSpinner = (Spinner) ((Activity)view.getContext()).findViewById(R.id.spinner_policy_type);
        adapterDepart = new SpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, departName);

        btnNext = (AppCompatButton) ((Activity)view.getContext()).findViewById(R.id.btn_next);

        // clearList uses departmentSpinner, so this call must come after the spinner lookup
        // above.
        getDepartmentList(mIdCompany);
    }

    private void getDepartmentList(final String idCompany) {
        // Clearing first keeps a retried or repeated request from adding names twice.
        clearList();
        Call<DepartmentList> callDepartment =
                webService.getDepartmentList(idCompany, Token.getInstance().getToken());
        callDepartment.enqueue(new Callback<DepartmentList>() {
            @Override
            public void onResponse(Call<DepartmentList> call,
                                   Response<DepartmentList> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        DepartmentList department = response.body();
                        departmentArrayList.addAll(department.getDepartments());
                        // Names are appended in response order, so spinner position i matches
                        // departmentArrayList position i.
                        for (int i = 0; i < departmentArrayList.size(); i++) {
                            departName.add(departmentArrayList.get(i).getName());
                        }
                        departmentSpinner.setAdapter(adapterDepart);
                    }
                } else {
                    // Every non-success code, not only 401, comes here; once relogin calls back,
                    // the request is repeated with the same company id.
                    BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                        @Override
                        public void OnRelogin() {
                            getDepartmentList(idCompany);
                        }
                    });
                }
            }

            // A network failure leaves both lists as clearList left them, empty.
            @Override
            public void onFailure(Call<DepartmentList> call, Throwable t) {

            }
        });
    }

    /**
     * setSelection(0) returns the spinner to its first position before new names arrive.
     */
    private void clearList(){
        departName.clear();
        departmentArrayList.clear();
        departmentSpinner.setSelection(0);
    }
}
