/*
 * Collects a street, house number, zip code and city on a card, checks them when the next button
 * is pressed, and posts them to the web service. onViewCreated looks up the four FloatLabel fields
 * in the hosting Activity, attaches validation watchers to them and forwards their touches.
 * onClick runs validCard, which on success copies the text into the card's setters and sends
 * savingAddressFields asynchronously. A progress dialog opens before the request and closes in
 * both callbacks. Only a successful response moves the listener on to the next card.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.view.MotionEvent;
import android.view.View;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.SaveAddressFields;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardContactDetails extends BaseCard implements View.OnClickListener, View.OnTouchListener {
    private FloatLabel street;
    private FloatLabel houseNumber;
    private FloatLabel zipCode;
    private FloatLabel city;
    private boolean cancellation;
    /**
     * May be null; every call through it is guarded.
     */
    private CardContactDetailsListener listener;
    private WebService webService;

    public CardContactDetails(CardContactDetailsListener listener, AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        // The Retrofit service proxy is created once per card and reused for every save.
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found through the view's context cast to Activity, so the card must be hosted
        // where that context is an Activity whose layout holds these ids.
        street = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.street);
        Validation.textWatcher(street);
        street.setOnTouchListener(this);

        houseNumber = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.house_number);
        Validation.textWatcher(houseNumber);
        houseNumber.setOnTouchListener(this);

        zipCode = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.zip_code);
        Validation.textWatcher(zipCode);
        zipCode.setOnTouchListener(this);

        city = (FloatLabel) ((Activity) view.getContext()).findViewById(R.id.cities);
        Validation.textWatcher(city);
        city.setOnTouchListener(this);

        AppCompatButton nextCard = (AppCompatButton) ((Activity) view.getContext()).findViewById(R.id.btn_next_card_contact_details);
        nextCard.setOnClickListener(this);


        // Removes any tint from the edit text backgrounds so the fields start uncoloured.
        street.getEditText().getBackground().clearColorFilter();
        houseNumber.getEditText().getBackground().clearColorFilter();
        zipCode.getEditText().getBackground().clearColorFilter();
        city.getEditText().getBackground().clearColorFilter();
    }


    /**
     * Returns true as soon as validation passes and the request is queued, before the server
     * answers. On invalid input it shows the required-fields dialog and returns false. onClick
     * ignores the result.
     */
    public boolean validCard(final Context context) {
        if (Validation.isValidContactDetailsCard(street, houseNumber, zipCode, city)) {
            saveContactDetails();
            return true;
        }
        Util.showDialogRequiredAllFields(context);


        return false;
    }

    private void saveContactDetails() {
        // The request reads the city back through getCity() but takes the other three values
        // straight from the edit texts, so setCity must run before postSaveAddressFields.
        setCity(city.getEditText().getText().toString());
        setStreet(street.getEditText().getText().toString());
        setHouseNumber(houseNumber.getEditText().getText().toString());
        setZipCode(zipCode.getEditText().getText().toString());
        postSaveAddressFields();
    }

    private void postSaveAddressFields() {
        // Both onResponse and onFailure dismiss this dialog, so it closes once the queued request
        // finishes either way.
        showProgressDialog();
        if (!cancellation) {
            Call<SaveAddressFields> saveAddressFieldsCall = webService.savingAddressFields(String.valueOf(getDocumentId())
                    , getToken(), street.getEditText().getText().toString(), getCity()
                    , zipCode.getEditText().getText().toString(), houseNumber.getEditText().getText().toString());
            saveAddressFieldsCall.enqueue(new Callback<SaveAddressFields>() {
                @Override
                public void onResponse(Call<SaveAddressFields> call, Response<SaveAddressFields> response) {
                    dismissProgressDialog();
                    // A non-2xx response only closes the dialog and leaves the user on this card.
                    if (response.isSuccessful() && listener != null) {
                        listener.nextCardAddInformation();
                    }
                }

                @Override
                public void onFailure(Call<SaveAddressFields> call, Throwable t) {
                    dismissProgressDialog();
                }
            });
        } else {
            Call<SaveAddressFields> saveAddressFieldsCall = webService.savingAddressFields(String.valueOf(getDocumentId())
                    , getToken(), street.getEditText().getText().toString(), getCity()
                    , zipCode.getEditText().getText().toString(), houseNumber.getEditText().getText().toString());
            saveAddressFieldsCall.enqueue(new Callback<SaveAddressFields>() {
                @Override
                public void onResponse(Call<SaveAddressFields> call, Response<SaveAddressFields> response) {
                    dismissProgressDialog();
                    if (response.isSuccessful() && listener != null) {
                        listener.nextCardAddInformation();
                    }
                }

                @Override
                public void onFailure(Call<SaveAddressFields> call, Throwable t) {
                    dismissProgressDialog();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {

        // Only the next button is handled; other ids do nothing.
        switch (v.getId()){
            case R.id.btn_next_card_contact_details:
                validCard(v.getContext());
                break;
        }

    }

    @Override
    public void clearCard(Context context) {
        super.clearCard(context);
        // Besides emptying the four fields, resets the stored city through setCity. The stored
        // street, house number and zip keep their values.
        street.setText("");
        houseNumber.setText("");
        city.setText("");
        setCity("");
        zipCode.setText("");
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the field still takes focus and input.
        if(listener != null){
            listener.OnTouch(v, event);
        }

        return false;
    }
}
