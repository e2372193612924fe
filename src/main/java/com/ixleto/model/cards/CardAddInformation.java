/*
 * Drives a form card that collects a number of insured persons, a cancellation reason and a
 * payment type, then posts them for the current document. onViewCreated must run before
 * loadCancelationReason, because it binds the views and creates the adapters that the two
 * asynchronous requests fill. Each spinner pairs server objects with display strings whose index 0
 * is a placeholder, so spinner position p maps to object index p - 1. The generate button
 * validates, saves, then lets the listener advance; touches on the inputs are forwarded to the
 * same listener.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.ixleto.R;
import com.ixleto.adapter.SpinnerAdapter;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.CancelationReasonList;
import com.ixleto.model.PaymentTypeList;
import com.ixleto.model.SaveAdditionalDetails;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardAddInformation extends BaseCard implements View.OnClickListener, View.OnTouchListener {
    private FloatLabel numberOfInsured;

    /**
     * Server objects and their display strings are kept in parallel; the string list has one extra
     * leading placeholder, so the two differ in length by one once loaded.
     */
    private ArrayList<CancelationReasonList.CancelationReason> cancelationReasonArrayList = new ArrayList<>();
    private List<String> cancelationReasonList = new ArrayList<>();
    private SpinnerAdapter spinnerCancelationReasonAdapter;
    private Spinner spinnerCancelationReason;

    private List<PaymentTypeList.PaymentType> paymentTypeArrayList = new ArrayList<>();
    private List<String> paymentTypeList = new ArrayList<>();
    private SpinnerAdapter spinnerPaymentTypeAdapter;
    private Spinner spinnerPaymentType;

    private View cancellationView, paymentTypeView;

    private WebService webService;
    /**
     * -1 means no selection has been seen yet; the reason position is remembered so a reload can
     * restore it.
     */
    private int positionCancelationReason = -1;
    private int positionPaymentType = -1;
    private CardAddInformationListener listener;

    /**
     * The activity is handed to the base card; the listener may be null, and every use of it is
     * guarded.
     */
    public CardAddInformation(CardAddInformationListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up through the hosting activity rather than the passed view, so the
        // view's context must be an Activity or the cast fails.
        numberOfInsured = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.number_of_insured);
        Validation.textWatcher(numberOfInsured);
        numberOfInsured.setOnTouchListener(this);

        RelativeLayout nextCard = (RelativeLayout) ((Activity) view.getContext()).findViewById(R.id.generate_document_button);
        nextCard.setOnClickListener(this);

        // Both adapters wrap the still-empty string lists; the spinners stay empty until the
        // network responses add the placeholder and entries.
        initSpinnerCancelationReason(view.getContext());
        initSpinnerPaymentType(view.getContext());
    }

    private void initSpinnerCancelationReason(final Context context) {
        spinnerCancelationReason = (Spinner) ((Activity) context).findViewById(R.id.spinner_cancelation_reason);
        cancellationView = ((Activity) context).findViewById(R.id.cancellation_view);

        spinnerCancelationReason.setOnTouchListener(this);

        spinnerCancelationReasonAdapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, cancelationReasonList);
        spinnerCancelationReason.setAdapter(spinnerCancelationReasonAdapter);

        spinnerCancelationReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                positionCancelationReason = position;
                // Position 0 is the placeholder, so no reason id is stored for it; position 3, for
                // example, stores the id of cancelationReasonArrayList entry 2.
                if (position != 0) {
                    spinnerCancelationReasonAdapter.notifyDataSetChanged(position);
                    setReasonForCancellationId(cancelationReasonArrayList.get(position - 1).getId());

                } else {
                    spinnerCancelationReasonAdapter.notifyDataSetChanged(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void initSpinnerPaymentType(final Context context) {
        spinnerPaymentType = (Spinner) ((Activity) context).findViewById(R.id.spinner_payment_type);
        paymentTypeView = ((Activity) context).findViewById(R.id.payment_type_view);

        spinnerPaymentType.setOnTouchListener(this);

        spinnerPaymentTypeAdapter = new SpinnerAdapter(context, android.R.layout.simple_spinner_item, paymentTypeList);
        spinnerPaymentType.setAdapter(spinnerPaymentTypeAdapter);

        spinnerPaymentType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Unlike the reason spinner, the displayed label itself is stored as the payment
                // method, including the placeholder text at position 0.
                spinnerPaymentTypeAdapter.notifyDataSetChanged(position);
                setPaymentMethod(paymentTypeList.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Without a network connection nothing is requested and the spinners keep their current
     * contents.
     */
    public void loadCancelationReason(Context context) {
        if (Util.isNetworkAvailable(context)) {
            getCancelationReason(context);
            getPaymentType(context);
        }
    }

    private void getCancelationReason(final Context context) {
        showProgressDialog();
        Call<CancelationReasonList> cancelationReasonListCall = webService.reasonForCancellation(getToken());
        cancelationReasonListCall.enqueue(new Callback<CancelationReasonList>() {
            @Override
            public void onResponse(@NonNull Call<CancelationReasonList> call, @NonNull Response<CancelationReasonList> response) {
                // Clearing first drops entries from an earlier load and reinserts the placeholder,
                // so repeated loads do not duplicate items.
                clearCancelationReason(context);
                if (response.isSuccessful()) {
                    cancelationReasonArrayList.addAll(response.body().getCancelationReasons());
                    for (int i = 0; i < cancelationReasonArrayList.size(); i++) {
                        cancelationReasonList.add(cancelationReasonArrayList.get(i).getMessage());
                    }
                    // A selection is restored only when both a stored reason id and a remembered
                    // position exist; otherwise the placeholder is shown.
                    if (getReasonForCancellationId() > 0 && positionCancelationReason > 0) {
                        spinnerCancelationReasonAdapter.notifyDataSetChanged(positionCancelationReason);
                        spinnerCancelationReason.setSelection(positionCancelationReason);
                    } else {
                        spinnerCancelationReasonAdapter.notifyDataSetChanged(0);
                        spinnerCancelationReason.setSelection(0);
                    }
                } else {
                    dismissProgressDialog();
                    spinnerCancelationReasonAdapter.notifyDataSetChanged(0);
                    spinnerCancelationReason.setSelection(0);
                }
            }

            @Override
            public void onFailure(@NonNull Call<CancelationReasonList> call, @NonNull Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    private void getPaymentType(final Context context) {
        showProgressDialog();
        Call<PaymentTypeList> paymentTypeListCall = webService.payment(getToken());
        paymentTypeListCall.enqueue(new Callback<PaymentTypeList>() {
            @Override
            public void onResponse(@NonNull Call<PaymentTypeList> call, @NonNull Response<PaymentTypeList> response) {
                dismissProgressDialog();
                clearPaymentType(context);
                if (response.isSuccessful()) {
                    paymentTypeArrayList.addAll(response.body().getPaymentTypes());
                    for (int i = 0; i < paymentTypeArrayList.size(); i++) {
                        paymentTypeList.add(paymentTypeArrayList.get(i).getMethod());
                    }
                    // When a method label was stored earlier, its position is looked up in the
                    // adapter and reselected, so the choice survives a reload.
                    if (!getPaymentMethod().equals("")) {
                        int pos = spinnerPaymentTypeAdapter.getPosition(getPaymentMethod());
                        spinnerPaymentTypeAdapter.notifyDataSetChanged(pos);
                        spinnerPaymentType.setSelection(pos);
                    } else {
                        spinnerPaymentTypeAdapter.notifyDataSetChanged(0);
                        spinnerPaymentType.setSelection(0);
                    }
                } else {
                    spinnerPaymentTypeAdapter.notifyDataSetChanged(0);
                    spinnerPaymentType.setSelection(0);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PaymentTypeList> call, @NonNull Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Besides resetting the lists, this drops focus from the number field.
     */
    private void clearCancelationReason(Context context) {
        cancelationReasonArrayList.clear();
        cancelationReasonList.clear();
        numberOfInsured.clearFocus();
        cancelationReasonList.add(context.getString(R.string.cancelation_reason));
    }

    private void clearPaymentType(Context context) {
        paymentTypeArrayList.clear();
        paymentTypeList.clear();
        paymentTypeList.add(context.getString(R.string.payment_type));
    }

    /**
     * Marks each missing input: an error icon on the number field and a red bar under an
     * unselected spinner, black once chosen. An empty spinner reports position -1, which counts as
     * unselected like the placeholder.
     */
    public boolean validCard(Context context) {
        boolean isValid;
        String numberOfInsuredStr = numberOfInsured.getEditText().getText().toString();
        int cancelationId = -1, paymentMethodId = -1;
        int paymentPos = spinnerPaymentType.getSelectedItemPosition();
        int cancelationPos = spinnerCancelationReason.getSelectedItemPosition();

        if (numberOfInsuredStr.length() == 0) {
            numberOfInsured.setErrorIcon();
        } else {
            numberOfInsured.setSuccessIcon();
        }

        if (paymentPos <= 0) {
            paymentTypeView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
        } else {
            // Only the spinner position is kept here; it serves as a non-negative marker that a
            // real method was picked, not as a server id.
            paymentMethodId = spinnerPaymentType.getSelectedItemPosition();
            paymentTypeView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBlack));
        }

        if (cancelationPos <= 0) {
            cancellationView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorRed));
        } else {
            cancelationId = cancelationReasonArrayList.get(spinnerCancelationReason.getSelectedItemPosition() - 1).getId();
            cancellationView.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorBlack));
        }

        // All three inputs are required; one missing value fails the whole card and shows the
        // required-fields dialog.
        if (cancelationId == -1 || paymentMethodId == -1 || numberOfInsuredStr.length() == 0) {
            isValid = false;
            Util.showDialogRequiredAllFields(activity);
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * The typed count is stored on the card before posting.
     */
    private void saveInformation() {
        setNumberOfInsured(numberOfInsured.getEditText().getText().toString());
        postSaveAdditionalDetails();
    }

    /**
     * Expects validCard to have passed, so both spinner positions are at least 1 and the shifted
     * indexes are in range.
     */
    private void postSaveAdditionalDetails() {
        showProgressDialog();
        // Spinner position 0 is the placeholder entry, so list indexes are shifted by one
        int paymentMethodId = spinnerPaymentType.getSelectedItemPosition();
        String paymentMethod = paymentTypeArrayList.get(paymentMethodId -1).getMethod();
        int cancelationId = cancelationReasonArrayList.get(spinnerCancelationReason.getSelectedItemPosition() - 1).getId();

        // Sends the document id as text, the token, the typed count, the payment method label and
        // the reason id.
        Call<SaveAdditionalDetails> saveAdditionalDetailsCall = webService.saveAdditionalDetails(String.valueOf(getDocumentId()),
                getToken(), numberOfInsured.getEditText().getText().toString(), paymentMethod, cancelationId);
        saveAdditionalDetailsCall.enqueue(new Callback<SaveAdditionalDetails>() {
            @Override
            public void onResponse(@NonNull Call<SaveAdditionalDetails> call, @NonNull Response<SaveAdditionalDetails> response) {


                dismissProgressDialog();
                // Only a successful response moves on; an unsuccessful one or a failure just hides
                // the progress dialog and leaves the card as it is.
                if (response.isSuccessful()) {
                    if (listener != null) {
                        listener.nextCardPreviewApprove();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<SaveAdditionalDetails> call, @NonNull Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.generate_document_button:
                boolean valid = validCard(v.getContext());
                if (valid) {
                    saveInformation();
                }
                break;
        }
    }

    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
        numberOfInsured.setText("");
        // Resetting the remembered position as well keeps a later reload from restoring the old
        // reason.
        setReasonForCancellationId(-1);
        positionCancelationReason = -1;
        setPaymentMethod("");
        spinnerCancelationReasonAdapter.notifyDataSetChanged(0);
        spinnerCancelationReason.setSelection(0);

        spinnerPaymentTypeAdapter.notifyDataSetChanged(0);
        spinnerPaymentType.setSelection(0);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (listener != null) {
            listener.OnTouch(v, event);
        }
        // Returning false leaves the touch unconsumed, so the text field and spinners still handle
        // it normally.
        return false;
    }
}
