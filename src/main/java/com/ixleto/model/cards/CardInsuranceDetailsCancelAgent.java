/*
 * Runs a reduced insurance-details card for the agent cancel path that asks only for a department
 * and a policy number. loadDepartments fetches an agent document, storing its id in the base card,
 * and then the company's departments. A 401 response triggers a relogin followed by a retry, and a
 * 403 response shows a blocking message. On the next button the card validates the form, stores
 * the policy number, and advances the listener straight away without a save request. As in the
 * main card, spinner position p maps to department index p - 1, with a placeholder at position 0.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.adapter.SpinnerAdapter;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.DepartmentList;
import com.ixleto.model.Document;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as click listener for the next button and touch listener for the title, the field and the
 * spinner.
 */
public class CardInsuranceDetailsCancelAgent extends BaseCard implements View.OnClickListener, View.OnTouchListener {
    private FloatLabel policyNumber;
    private Spinner spinnerDepartment;
    private ArrayList<DepartmentList.Department> departmentArrayList = new ArrayList<>();
    private List<String> departmentList = new ArrayList<>();
    private SpinnerAdapter spinnerDepartmentAdapter;
    private CardInsuranceDetailsListener listener;
    private WebService webService;
    private View insuranceDepartmentView;
    private int departmentID;

    /**
     * Keeps the activity in the base card and builds the Retrofit service from the shared
     * instance.
     */
    public CardInsuranceDetailsCancelAgent(CardInsuranceDetailsListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    /**
     * Looks views up through the hosting activity, so the context must be an Activity; only the
     * department spinner is set up.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) ((Activity) view.getContext()).findViewById(R.id.title_text_insurance_details);
        title.setOnTouchListener(this);
        policyNumber = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.policy_number);
        Validation.textWatcher(policyNumber);
        policyNumber.setOnTouchListener(this);
        AppCompatButton nextCard = (AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.btn_next_type_insurance_details);
        nextCard.setOnClickListener(this);
        Log.d("dsdssdd",String.valueOf(getCompanyId()));
        initSpinnerDepartment(view.getContext());

    }
    /**
     * A department selection only records its id; no further request follows.
     */
    private void initSpinnerDepartment(final Context context) {
        insuranceDepartmentView = ((Activity) context).findViewById(R.id.view1);
        spinnerDepartment = (Spinner) ((Activity) context).findViewById(R.id.spinner_insurance_details);
        spinnerDepartment.setOnTouchListener(this);
        spinnerDepartmentAdapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, departmentList);
        spinnerDepartment.setAdapter(spinnerDepartmentAdapter);
        spinnerDepartment.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerDepartmentAdapter.notifyDataSetChanged(position);
                // position 0 is the placeholder entry
                if (position != 0) {
                    // Position 2 reads departmentArrayList index 1, because position 0 is the
                    // placeholder.
                    int departmentId = departmentArrayList.get(position - 1).getId();
                    setDepartmentId(departmentId);
                    Log.d("getDepart", String.valueOf(getDepartmentId()));
                    departmentID = departmentId;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }



    protected void clearDepartment(Context context) {
        departmentArrayList.clear();
        departmentList.clear();
        departmentList.add(context.getString(R.string.department));
    }

    /**
     * Does nothing when offline.
     */
    public void loadDepartments(Context context) {
        if (Util.isNetworkAvailable(context)) {
            createNewDocument(context);
        }
    }

    /**
     * The dialog is closed before branching. A 401 runs relogin and, in its callback, calls this
     * method again, so every later 401 repeats the cycle. Other error codes are ignored without
     * any message.
     */
    private void createNewDocument(final Context context) {
        showProgressDialog();
        Call<Document> callDocument = webService.getDocumentAgent(getToken());
        callDocument.enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                final Document document = response.body();
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // The document id is stored before departments load, so it is available to
                    // later cards.
                    setDocumentId(document.getId().getId());
                    getDepartments(context);
                } else if (response.code() == 401) {
                    BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                        @Override
                        public void OnRelogin() {
                            createNewDocument(context);
                        }
                    });
                } else if (response.code() == 403) {
                    // The dialog cannot be dismissed by touching outside it; its Cancel button
                    // only closes it.
                    new AlertDialog.Builder(getActivity())
                            .setCancelable(false)
                            .setMessage(R.string.error_denied_send_fax)
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                }
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Loads the company's departments; an error response keeps the old lists but still resets the
     * selection.
     */
    private void getDepartments(final Context context) {
        showProgressDialog();
        Call<DepartmentList> callDepartment = webService.getDepartmentList(String.valueOf(getCompanyId()), getToken());
        callDepartment.enqueue(new Callback<DepartmentList>() {
            @Override
            public void onResponse(Call<DepartmentList> call, Response<DepartmentList> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Clears to the placeholder before adding, so repeated loads do not stack
                    // entries.
                    clearDepartment(context);
                    departmentArrayList.addAll(response.body().getDepartments());
                    for (int i = 0; i < departmentArrayList.size(); i++) {
                        departmentList.add(departmentArrayList.get(i).getName());
                    }
                }
                spinnerDepartmentAdapter.notifyDataSetChanged(0);
                spinnerDepartment.setSelection(0);
            }

            @Override
            public void onFailure(Call<DepartmentList> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }



    /**
     * Sends no request; it only asks the listener to move to personal details.
     */
    private void saveUserInsuranceAccountDetails() {

        if (listener != null) {
            listener.nextCardPersonalDetails();
        }
    }

    /**
     * By the time validCard returns true it has already stored the policy number and advanced the
     * card; this stores the same text again.
     */
    @Override
    public void onClick(View v) {
        if (validCard(v.getContext())) {
            setPolicyNumber(String.valueOf(policyNumber.getEditText().getText()));
            Log.d("getDepart", getPolicyNumber());
        }
    }

    /**
     * Marks the department underline red when the placeholder is chosen and black otherwise, then
     * requires both the Validation check and a real department.
     */
    public boolean validCard(Context context) {
        boolean valid = false;
        int department = spinnerDepartment.getSelectedItemPosition();
        if (department == 0) {
            insuranceDepartmentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
        } else {
            insuranceDepartmentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBlack));
        }
        if (Validation.isValidInsuranceDetailsCardCancel(spinnerDepartment.getSelectedItemPosition(), policyNumber) && department != 0) {
            setPolicyNumber(policyNumber.getEditText().getText().toString());
            saveUserInsuranceAccountDetails();
            valid = true;
        } else {

            Util.showDialogRequiredAllFields(context);
        }
        return valid;
    }



    /**
     * Resets the text and the department selection; the loaded departments are kept.
     */
    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
        policyNumber.setText("");
        spinnerDepartmentAdapter.notifyDataSetChanged(0);
        spinnerDepartment.setSelection(0);
    }

    /**
     * Returning false leaves the event to the view's own handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            listener.OnTouch(v, event);
        }
        return false;
    }
}
