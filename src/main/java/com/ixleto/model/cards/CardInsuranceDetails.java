/*
 * Drives an insurance-details form card with a department spinner, an insurance-type spinner and a
 * policy-number field, fed and saved through Retrofit calls. loadDepartments starts a chain: it
 * fetches a document whose id is stored in the base card, then the company's departments, then the
 * insurance types of the first department. Choosing a department fetches that department's types.
 * The next button validates the form, posts the chosen type and policy number against the stored
 * document id, and on success asks the listener to move to personal details. The object lists and
 * the string lists behind the adapters are kept in step, with the string list holding a
 * placeholder at index 0, so spinner position p maps to object p - 1.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.adapter.SpinnerAdapter;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.DepartmentList;
import com.ixleto.model.Document;
import com.ixleto.model.InsuranceAccountDetails;
import com.ixleto.model.InsuranceTypeList;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A card that implements both click handling for its next button and touch forwarding for its
 * views, so it can be passed as either listener.
 */
public class CardInsuranceDetails extends BaseCard implements View.OnClickListener, View.OnTouchListener {

    private View view;
    private FloatLabel policyNumber;
    private Spinner spinnerDepartment;
    private Spinner spinnerInsuranceType;
    /**
     * Server objects for the loaded departments; index i here matches spinner position i + 1
     * because departmentList starts with a placeholder.
     */
    private ArrayList<DepartmentList.Department> departmentArrayList = new ArrayList<>();
    private ArrayList<InsuranceTypeList.InsuranceType> insuranceTypesArrayList = new ArrayList<>();
    /**
     * Names shown by the department adapter; the adapter is built on this same list, so changing
     * it and then notifying the adapter updates the spinner.
     */
    private List<String> departmentList = new ArrayList<>();
    private List<String> insuranceTypesList = new ArrayList<>();
    /**
     * Adapters are created once in the init methods and reused; the load callbacks only change
     * their backing lists.
     */
    private SpinnerAdapter spinnerDepartmentAdapter;
    private SpinnerAdapter spinnerInsuranceTypeAdapter;
    private CardInsuranceDetailsListener listener;
    private WebService webService;
    private View insuranceTypeView;
    private View insuranceDepartmentView;

    /**
     * Records the activity in the base card for colour and dialog lookups, and builds the Retrofit
     * service from the shared retrofit instance in WebService.
     */
    public CardInsuranceDetails(CardInsuranceDetailsListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    /**
     * Views are looked up through the hosting activity, so the view's context must be an Activity
     * or the casts fail; the spinners are set up last, after the touch and click listeners are in
     * place.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView title = (TextView) ((Activity) view.getContext()).findViewById(R.id.title_text_insurance_details);
        title.setOnTouchListener(this);
        this.view = view;
        policyNumber = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.policy_number);
        Validation.textWatcher(policyNumber);
        policyNumber.setOnTouchListener(this);
        AppCompatButton nextCard = (AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.btn_next_type_insurance_details);
        nextCard.setOnClickListener(this);
        initSpinnerDepartment(view.getContext());
        initSpinnerInsuranceType(view.getContext());
    }

    /**
     * Binds the department spinner to departmentList and reacts to each selection by storing the
     * department id and loading its insurance types.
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
                // Passes the newly selected position to the custom adapter's refresh, including
                // position 0.
                spinnerDepartmentAdapter.notifyDataSetChanged(position);
                // position 0 is the placeholder entry
                if (position != 0) {
                    // Shifts past the placeholder: selecting position 3 reads departmentArrayList
                    // index 2.
                    int departmentId = departmentArrayList.get(position - 1).getId();
                    setDepartmentId(departmentId);
                    // Offline, no request is made and the type spinner keeps whatever list it had
                    // before.
                    if (Util.isNetworkAvailable(context)) {
                        getInsuranceTypes(context, departmentId);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Binds the insurance-type spinner to insuranceTypesList; a selection only records the type id
     * in the base card and starts no request.
     */
    private void initSpinnerInsuranceType(final Context context) {
        insuranceTypeView = ((Activity) context).findViewById(R.id.view2);
        spinnerInsuranceType = (Spinner) ((Activity) context).findViewById(R.id.spinner_type_insurance_details);
        spinnerInsuranceType.setOnTouchListener(this);
        spinnerInsuranceTypeAdapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, insuranceTypesList);
        spinnerInsuranceType.setAdapter(spinnerInsuranceTypeAdapter);
        spinnerInsuranceType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerInsuranceTypeAdapter.notifyDataSetChanged(position);
                if (position != 0) {
                    setInsuranceTypeId(insuranceTypesArrayList.get(position - 1).getId());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Resets both insurance-type lists so that only the placeholder is left at index 0; the caller
     * must still notify the adapter.
     */
    protected void clearInsuranceTypes(Context context) {
        insuranceTypesArrayList.clear();
        insuranceTypesList.clear();
        insuranceTypesList.add(context.getString(R.string.insurance_type));
    }

    /**
     * Same reset for departments, leaving only the placeholder entry.
     */
    protected void clearDepartment(Context context) {
        departmentArrayList.clear();
        departmentList.clear();
        departmentList.add(context.getString(R.string.department));
    }

    /**
     * Entry point for filling the card; when no network is available nothing happens and no dialog
     * is shown.
     */
    public void loadDepartments(Context context) {
        if (Util.isNetworkAvailable(context)) {
            createNewDocument(context);
        }
    }

    /**
     * Step one of the load chain: the document id must be stored before
     * saveUserInsuranceAccountDetails can use it. On success the dialog stays up and
     * getDepartments shows its own; on an error or failure it is dismissed and the chain stops.
     */
    private void createNewDocument(final Context context) {
        showProgressDialog();
        Call<Document> callDocument = webService.getDocument(getToken());
        callDocument.enqueue(new Callback<Document>() {
            @Override
            public void onResponse(Call<Document> call, Response<Document> response) {
                // The body is read before the success check, but it is only dereferenced inside
                // the successful branch.
                Document document = response.body();
                if (response.isSuccessful()) {
                    setDocumentId(document.getId().getId());
                    getDepartments(context);
                } else {
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<Document> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Step two: loads departments for the company id held by the base card.
     */
    private void getDepartments(final Context context) {
        showProgressDialog();
        Call<DepartmentList> callDepartment = webService.getDepartmentList(String.valueOf(getCompanyId()), getToken());
        callDepartment.enqueue(new Callback<DepartmentList>() {
            @Override
            public void onResponse(Call<DepartmentList> call, Response<DepartmentList> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Both lists are cleared so that types left over from a previous department do
                    // not remain beside the new departments.
                    clearDepartment(context);
                    clearInsuranceTypes(context);
                    departmentArrayList.addAll(response.body().getDepartments());
                    for (int i = 0; i < departmentArrayList.size(); i++) {
                        // Only the first department (i == 0) triggers a type request, and only
                        // when the list is not empty.
                        if (i == 0) {
                            getInsuranceTypes(context, departmentArrayList.get(i).getId());
                        }
                        departmentList.add(departmentArrayList.get(i).getName());
                    }
                }
                // Runs after unsuccessful responses too, putting the spinner back on the
                // placeholder; selecting position 0 does not start a type request.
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
     * Loads the types of one department. The list is cleared before the success check, so an error
     * response leaves only the placeholder, and each response replaces the list, so the last
     * response to arrive decides it.
     */
    private void getInsuranceTypes(final Context context, int departmentId) {
        showProgressDialog();
        Call<InsuranceTypeList> callInsuranceType = webService.getInsuranceTypeList(String.valueOf(departmentId), getToken());
        callInsuranceType.enqueue(new Callback<InsuranceTypeList>() {
            @Override
            public void onResponse(Call<InsuranceTypeList> call, Response<InsuranceTypeList> response) {
                dismissProgressDialog();
                clearInsuranceTypes(context);
                if (response.isSuccessful()) {
                    insuranceTypesArrayList.addAll(response.body().getInsuranceTypes());
                    for (int i = 0; i < insuranceTypesArrayList.size(); i++) {
                        insuranceTypesList.add(insuranceTypesArrayList.get(i).getName());
                    }
                }
                spinnerInsuranceTypeAdapter.notifyDataSetChanged(0);
                spinnerInsuranceType.setSelection(0);
            }

            @Override
            public void onFailure(Call<InsuranceTypeList> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Needs a real type selected: with position 0 the index would be -1. parseInt throws
     * NumberFormatException when the stored policy number is not a decimal int, for example when
     * it is above 2147483647.
     */
    private void saveUserInsuranceAccountDetails() {
        showProgressDialog();
        int typeId = insuranceTypesArrayList.get(spinnerInsuranceType.getSelectedItemPosition() - 1).getId();
        int policy = Integer.parseInt(getPolicyNumber());
        // Uses the document id stored by createNewDocument together with the selected type and
        // policy.
        Call<InsuranceAccountDetails> callInsurance = webService.saveUserInsuranceAccountDetails(String.valueOf(getDocumentId()), getToken(), typeId, policy);
        callInsurance.enqueue(new Callback<InsuranceAccountDetails>() {
            @Override
            public void onResponse(Call<InsuranceAccountDetails> call, Response<InsuranceAccountDetails> response) {
                dismissProgressDialog();
                // The card advances only on a successful save; errors and failures just close the
                // dialog.
                if (response.isSuccessful() && listener != null) {
                    listener.nextCardPersonalDetails();
                }
            }

            @Override
            public void onFailure(Call<InsuranceAccountDetails> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        validCard(v.getContext());
    }

    /**
     * Returns true when the save request has been sent, not when it has finished. Both underlines
     * are recoloured on every press, red for a placeholder and black otherwise, so each missing
     * field is marked at the same time.
     */
    public boolean validCard(Context context) {
        boolean valid = false;
        int insuranceType = spinnerInsuranceType.getSelectedItemPosition();
        if (insuranceType == 0) {
            insuranceTypeView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
        } else {
            insuranceTypeView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBlack));
        }
        int department = spinnerDepartment.getSelectedItemPosition();
        if (department == 0) {
            insuranceDepartmentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
        } else {
            insuranceDepartmentView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBlack));
        }
        // The policy text is stored first because saveUserInsuranceAccountDetails reads it back
        // through getPolicyNumber.
        if (Validation.isValidInsuranceDetailsCard(spinnerDepartment.getSelectedItemPosition(), spinnerInsuranceType.getSelectedItemPosition(), policyNumber) && insuranceType != 0 && department != 0) {
            setPolicyNumber(policyNumber.getEditText().getText().toString());
            saveUserInsuranceAccountDetails();
            valid = true;
        } else {
            Util.showDialogRequiredAllFields(context);
        }
        return valid;
    }

    /**
     * Clears the input and resets both spinners to their placeholders; the loaded lists are kept,
     * so no reload is needed.
     */
    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
        policyNumber.clearFocus();
        // Removes any colour filter on the field's background along with its text.
        policyNumber.getEditText().getBackground().clearColorFilter();
        policyNumber.setText("");
        spinnerDepartmentAdapter.notifyDataSetChanged(0);
        spinnerInsuranceTypeAdapter.notifyDataSetChanged(0);
        spinnerDepartment.setSelection(0);
        spinnerInsuranceType.setSelection(0);
    }

    /**
     * Returning false lets each view still handle the event, such as opening a spinner or focusing
     * the text field.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            listener.OnTouch(v, event);
        }
        return false;
    }
}
