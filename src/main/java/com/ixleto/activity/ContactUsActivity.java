/*
 * Shows a contact form and sends it. onCreate inflates the layout, binds five FloatLabel fields,
 * optionally prefills name, email and phone from intent extras, and attaches validation watchers.
 * Send runs every validator and, only if all pass, posts the form through the Retrofit WebService
 * client. The asynchronous reply is shown as a dialog, reaching the activity through a weak
 * reference.
 */
package com.ixleto.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixleto.R;
import com.ixleto.custom.FloatLabel;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;
import com.ixleto.utils.Validation;

import java.lang.ref.WeakReference;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactUsActivity extends AppCompatActivity {
    /**
     * Intent extra keys; the form is prefilled only when a caller supplies all three.
     */
    public static final String USER_FULL_NAME = "user_full_name";
    public static final String USER_EMAIL = "user_email";
    public static final String USER_PHONE = "user_phone";
    /**
     * Set by ContactUsActivity$$ViewBinder when ButterKnife.bind runs.
     */
    @Bind(R.id.full_name)
    FloatLabel fullNameLabel;
    @Bind(R.id.subject)
    FloatLabel subjectLabel;
    @Bind(R.id.email)
    FloatLabel emailLabel;
    @Bind(R.id.phone_number)
    FloatLabel phoneLabel;
    @Bind(R.id.message)
    FloatLabel messageLabel;

    private WebService webService;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webService = WebService.retrofit.create(WebService.class);
        setContentView(R.layout.contact_us_activity);
        // Must follow setContentView, since binding looks the views up by id in the inflated
        // layout.
        ButterKnife.bind(this);


        String userName = getIntent().getStringExtra(USER_FULL_NAME);
        String userEmail = getIntent().getStringExtra(USER_EMAIL);
        String userPhone = getIntent().getStringExtra(USER_PHONE);


        // If any extra is missing, for example when only name and email are passed, prefilling is
        // skipped entirely.
        if (userName != null && userEmail != null && userPhone != null) {
            fullNameLabel.setText(userName);
            fullNameLabel.requestFocus();

            emailLabel.setText(userEmail);
            emailLabel.requestFocus();

            phoneLabel.setText(userPhone);
            phoneLabel.requestFocus();
            // After the three requestFocus calls the phone field holds focus, and this removes it.
            clearFocus();
        }

        // Attached after any prefill, so the setText calls above run before these watchers exist.
        Validation.textWatcher(fullNameLabel);
        Validation.textWatcher(subjectLabel);
        Validation.textWatcher(emailLabel);
        Validation.textWatcher(phoneLabel);
        Validation.textWatcher(messageLabel);
        fullNameLabel.clearFocus();

        CalligraphyConfig.initDefault((new CalligraphyConfig.Builder()).setDefaultFontPath("Fonts/Hebrew/OpenSansHebrew-Regular.ttf").setFontAttrId(R.attr.fontPath).build());

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    public void hideInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        clearFocus();
    }

    public void clearFocus() {
        View view = this.getCurrentFocus();
        view.clearFocus();
    }

    @OnClick({R.id.cancel_button, R.id.send_message_button})
    protected void click(View view) {
        if (view.getId() == R.id.cancel_button) {
            finish();
        } else if (view.getId() == R.id.send_message_button) {

            sendMessage();
        }
    }

    /**
     * Validators run in the order email, phone, subject, message, full name; the result is true
     * only when all five return true.
     */
    public boolean validation() {

        // Non-short-circuit '&' so every field's validator runs
        return Validation.isValidEmail(emailLabel)
                & Validation.isValidPhoneNumber(phoneLabel)
                & Validation.isValidText(subjectLabel)
                & Validation.isValidText(messageLabel)
                & Validation.isValidText(fullNameLabel);

    }

    public void sendMessage() {
        if (validation()) {
            String fullName = fullNameLabel.getEditText().getText().toString();
            String message = messageLabel.getEditText().getText().toString();
            String subject = subjectLabel.getEditText().getText().toString();
            String phoneNumber = phoneLabel.getEditText().getText().toString();
            String email = emailLabel.getEditText().getText().toString();

            // The callback passes weakSelf.get() to its dialogs, which returns null once the
            // activity has been collected.
            final WeakReference<AppCompatActivity> weakSelf = new WeakReference<>(this);

            // Arguments go as name, subject, email, phone, message, which differs from the order
            // read above and must match the parameter order of WebService.contactUs.
            Call<Object> call = webService.contactUs(fullName, subject, email, phoneNumber, message);
            call.enqueue(new Callback<Object>() {
                @Override
                public void onResponse(Call<Object> call, Response<Object> response) {
                    // Only HTTP 200 shows the confirmation; other codes and network failures say
                    // the message was not sent.
                    if (response.isSuccessful() && response.code() == 200) {
                        // isSuccessful also accepts 201 to 299, so a 204 reply, for example, goes
                        // to the error branch instead.
                        Util.showDialogMessage(weakSelf.get(), getResources().getString(R.string.contact_us_all_good));

                    } else {
                        Util.showDialogError(weakSelf.get(), getResources().getString(R.string.contact_us_not_sent));
                    }
                }

                @Override
                public void onFailure(Call<Object> call, Throwable t) {
                    // Retrofit calls this for network errors and for exceptions while building the
                    // request or reading the response.
                    Util.showDialogError(weakSelf.get(), getResources().getString(R.string.contact_us_not_sent));
                }
            });
        } else {
            Util.showDialogRequiredAllFields(this);
        }
    }
}
