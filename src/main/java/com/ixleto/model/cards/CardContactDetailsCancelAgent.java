/*
 * Runs the same address card flow for an agent cancellation, with an optional zip code. It sends
 * the full document in one request: documentId, token, companyId, departId, numberPolicy, first
 * and last name, passport, phone, email and address, all read from the card's inherited getters.
 * onViewCreated wires the fields as in the plain contact card and also sets a cancellation hint on
 * the zip. Validation skips the zip. saveContactDetails stores the field text and then calls
 * saveAgentDocument, which shows a progress dialog, queues saveDocumentAgentCancel and advances
 * the listener only on success.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.AgentDocumentSave;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardContactDetailsCancelAgent extends BaseCard implements View.OnClickListener, View.OnTouchListener {
    private FloatLabel street;
    private FloatLabel houseNumber;
    private FloatLabel zipCode;
    private FloatLabel city;
    private boolean cancellation;
    private CardContactDetailsListener listener;
    private WebService webService;

    public CardContactDetailsCancelAgent(CardContactDetailsListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        street = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.street);
        Validation.textWatcher(street);
        street.setOnTouchListener(this);

        houseNumber = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.house_number);
        Validation.textWatcher(houseNumber);
        houseNumber.setOnTouchListener(this);

        zipCode = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.zip_code);
        Validation.textWatcher(zipCode);
        zipCode.setOnTouchListener(this);

        // Swaps the zip hint for the cancellation wording from string resources.
        zipCode.setHint(view.getContext().getResources().getString(R.string.zip_cancellation_hint));

        city = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.cities);
        Validation.textWatcher(city);
        city.setOnTouchListener(this);

        AppCompatButton nextCard = (AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.btn_next_card_contact_details);
        nextCard.setOnClickListener(this);


        street.getEditText().getBackground().clearColorFilter();
        houseNumber.getEditText().getBackground().clearColorFilter();
        zipCode.getEditText().getBackground().clearColorFilter();
        // The zip is left out of validation, so it is marked with the success icon from the start.
        zipCode.setSuccessIcon();
        city.getEditText().getBackground().clearColorFilter();
    }


    public boolean validCard(final Context context) {
        // Only street, house number and city are checked; any zip, even an empty one, passes.
        if (Validation.isValidContactDetailsCancelCard(street, houseNumber, city)) {
            saveContactDetails();
            return true;
        }
        Util.showDialogRequiredAllFields(context);


        return false;
    }

    private void saveContactDetails() {
        setCity(city.getEditText().getText().toString());
        setStreet(street.getEditText().getText().toString());
        setHouseNumber(houseNumber.getEditText().getText().toString());
        setZipCode(zipCode.getEditText().getText().toString());
        saveAgentDocument();
    }

    private void saveAgentDocument() {
        showProgressDialog();
        // Every value is read at send time, after saveContactDetails has just updated the address
        // fields. For example, a passport id of 12345 is sent as "000012345".
        String documentId = String. valueOf(getDocumentId());
        String token = getToken();
        int companyId = getCompanyId();
        int departId = getDepartmentId();
        String numberPolicy = getPolicyNumber();
        String firstName = getFirstName();
        String lastName = getLastName();
        // The passport is stored as an int: its nine digits come back with their leading zeros.
        String passport = String.format(Locale.US, "%09d", getPassportId());
        String phone = getPhoneNumber();
        String email = getEmail();

        String street = getStreet();
        String city = getCity();

        // An empty zip code is optional here and is sent as absent
        String zipCode = getZipCode();
        // getZipCode was just set from the edit text's toString, so it is non-null here and
        // length() cannot throw.
        if (zipCode.length() == 0){
            zipCode = null;
        }

        String houseNumber = getHouseNumber();
        Call<AgentDocumentSave> agentDocumentSaveCall = webService.saveDocumentAgentCancel(documentId, token,
                companyId, departId, numberPolicy, firstName, lastName, passport, phone, email, street,
                city, zipCode, houseNumber);
        agentDocumentSaveCall.enqueue(new Callback<AgentDocumentSave>() {
            @Override
            public void onResponse(Call<AgentDocumentSave> call, Response<AgentDocumentSave> response) {
                // Logs only whether the HTTP status was successful.
                Log.d("saveAgentDocument", String.valueOf(response.isSuccessful()));
                dismissProgressDialog();
                // A non-2xx response only closes the dialog and leaves the user on this card.
                if (response.isSuccessful() && listener != null) {
                    listener.nextCardAddInformation();
                }
            }

            @Override
            public void onFailure(Call<AgentDocumentSave> call, Throwable t) {
                // Network or conversion failures only close the dialog and show no message.
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onClick(View v) {

        // Only the next button is handled.
        switch (v.getId()){
            case R.id.btn_next_card_contact_details:
                validCard(v.getContext());
                break;
        }

    }

    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
        // Also resets the stored city. The stored street, house number and zip stay as they were.
        street.setText("");
        houseNumber.setText("");
        city.setText("");
        setCity("");
        zipCode.setText("");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(listener != null){
            listener.OnTouch(v, event);
        }

        // Returning false lets the field still handle the touch.
        return false;
    }
}
