/*
 * Personal-details card for an agent. It finds five labelled fields and a next button in the
 * hosting activity, gives each field a text watcher and forwards touches on the fields to a
 * listener. The next button validates all five fields together. On success, the values go to the
 * base card's setters and the listener is asked for the contact-details card; on failure, a
 * required-fields dialog is shown. clearCard empties all five fields.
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
import android.view.inputmethod.InputMethodManager;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import net.cachapa.expandablelayout.ExpandableLayout;

public class CardPersonalDetailsAgentCancel extends BaseCard implements View.OnClickListener ,
        View.OnTouchListener {


    /**
     * Taken from the view in onViewCreated and used by the next button for the validation dialog.
     */
    private Context context;
    private AppCompatButton nextButton;
    private String uriPhoto = "";
    private FloatLabel firstName;
    private FloatLabel lastName;
    private FloatLabel passport;
    private FloatLabel phoneNumber;
    private FloatLabel email;
    private CardPersonalDetailsListener listener;
    private WebService webService;

    ExpandableLayout viewDatePicker;

    public CardPersonalDetailsAgentCancel(CardPersonalDetailsListener listener, AppCompatActivity activity){
        super.setActivity(activity);
        this.listener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        context = view.getContext();

        firstName = (FloatLabel)((Activity)view.getContext()).findViewById(R.id.first_name);
        Validation.textWatcher(firstName);
        // Each field passes its touches to onTouch, which forwards them to the listener.
        firstName.setOnTouchListener(this);

        lastName = (FloatLabel)((Activity)view.getContext()).findViewById(R.id.last_name);
        Validation.textWatcher(lastName);
        lastName.setOnTouchListener(this);

        passport = (FloatLabel)((Activity)view.getContext()).findViewById(R.id.passport);
        Validation.textWatcher(passport);
        passport.setOnTouchListener(this);
        phoneNumber = (FloatLabel)((Activity)view.getContext()).findViewById(R.id.phone_number);
        Validation.textWatcher(phoneNumber);
        phoneNumber.setOnTouchListener(this);

        email = (FloatLabel)((Activity)view.getContext()).findViewById(R.id.email);
        Validation.textWatcher(email);
        email.setOnTouchListener(this);

        nextButton = (AppCompatButton) ((Activity)view.getContext()).findViewById(R.id.next_button_agent);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validCard shows its own dialog on failure, so nothing else is needed here.
                if (validCard(context))
                    savePersonalDetails();
            }
        });
    }


    public void hideDatePicker() {
        if (viewDatePicker!=null)
            viewDatePicker.collapse();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Runs only after validCard has passed; each value is read as typed and stored in the base
     * card before the next card is requested.
     */
    private void savePersonalDetails() {

        setFirstName(firstName.getEditText().getText().toString());
        setLastName(lastName.getEditText().getText().toString());
        // validCard has passed nine digits, so the int holds them; its leading zeros are dropped
        // here and put back when the document is saved.
        setPassportId(Integer.parseInt(passport.getEditText().getText().toString()));
        setPhoneNumber(phoneNumber.getEditText().getText().toString());
        setEmail(email.getEditText().getText().toString());
        postSavePersonalDetails();
    }

    public void log(String text){
        Log.i(getClass().getName(),text);
    }

    /**
     * The required-fields dialog uses the context passed in, not the stored field.
     */
    public boolean validCard(Context context) {

        boolean isValid = false;

        if (Validation.isValidPersonalDetailsCardCancelAgent(firstName, lastName, passport,
                phoneNumber, email)) {
            isValid = true;
        } else {
            Util.showDialogRequiredAllFields(context);
        }

        return isValid;
    }

    /**
     * Without a listener, the details are still stored, but no next card is requested.
     */
    private void postSavePersonalDetails() {
        if(listener!=null){
            listener.nextCardContactDetails();
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the field still handles it itself, for
     * example by taking focus.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(listener!=null)
            listener.OnTouch(v,event);
        return false;
    }

    /**
     * Does nothing when no view in the activity holds focus.
     */
    public void hideInput(){
        if(activity!=null && activity.getCurrentFocus()!=null) {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(),
                    0);
            View focusView = activity.getCurrentFocus();
            focusView.clearFocus();
        }
    }

    @Override
    public void clearCard(Context context) {
        // The base class clears its part first. The five fields must already have been found in
        // onViewCreated before this is called.
        super.clearCard(context);
        this.firstName.setText("");
        this.lastName.setText("");
        this.passport.setText("");
        this.phoneNumber.setText("");
        this.email.setText("");
    }

}
