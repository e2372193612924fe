/*
 * Shows one history card for a user action: a document preview plus the dates it was sent to the
 * customer and signed by the client. Calling setAction fetches the action's details from the web
 * service. A successful response goes through settingData, which loads the first PNG into the
 * preview and fills or hides the two date rows. A rejected response triggers one re-login and one
 * retry. Tapping the preview opens ShowDocumentsActivity with all PNG URLs, so it only works once
 * data has arrived.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ixleto.R;
import com.ixleto.activity.ShowDocumentsActivity;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.manager.Token;
import com.ixleto.model.UserActionData;
import com.ixleto.model.UserActionList;
import com.ixleto.model.WebService;
import com.ixleto.utils.OnReloginCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardHistoryItem extends BaseCard implements View.OnClickListener, View.OnTouchListener {

    @Bind(R.id.sent_to_customer_view)
    LinearLayout sentToCustomerView;
    @Bind(R.id.sent_to_customer_date)
    TextView sentToCustomerDate;
    @Bind(R.id.sent_to_customer_time)
    TextView sentToCustomerTime;
    @Bind(R.id.change_photo_button)
    ImageView changePhotoButton;
    @Bind(R.id.signed_by_client_view)
    LinearLayout signedByClientView;
    @Bind(R.id.signed_by_client_date)
    TextView signedByClientDate;
    @Bind(R.id.signed_by_client_time)
    TextView signedByClientTime;
    @Bind(R.id.change_photo_view)
    RelativeLayout changePhotoLayout;
    @Bind(R.id.doc)
    ImageView documentImageView;

    /**
     * Set by setAction; getDataFromNet reads its id, so it must not be null when a fetch starts.
     */
    private UserActionList.UserAction mAction;
    /**
     * Request code passed to startActivityForResult when the document viewer is opened.
     */
    public final static int REQUEST_ZOOM_IMAGE = 1999;
    private UserActionData mUserActionData;
    private WebService webService;
    /**
     * Copies of the response's file lists, written by settingData; pngFiles stays null until the
     * first successful fetch.
     */
    private List<String> pdfFiles;
    private List<String> pngFiles;
    private String topPng;
    /**
     * True while the single retry after a re-login is running; it stops a failing request from
     * looping through re-logins.
     */
    private boolean recall = false;

    public CardHistoryItem(AppCompatActivity activity) {

        super.setActivity(activity);
        // getDataFromNet also recreates this service before each request.
        webService = WebService.retrofit.create(WebService.class);
    }

    public void hideInput() {

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        try {
            // getCurrentFocus returns null when nothing has focus, which is why this call is
            // wrapped in a NullPointerException catch.
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        clearFocus();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before ButterKnife.bind, so it must not touch any of the bound fields.
        hideInput();
        // Must run before any of the bound views are used, including the listener set just below.
        ButterKnife.bind(this, view);


        documentImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImageActivity();
            }
        });
    }

    private void openImageActivity() {
        // Null until settingData has run, so taps before the data arrives do nothing.
        if (pngFiles != null) {
            Intent activityIntent = new Intent(getActivity(), ShowDocumentsActivity.class);
            // Copied into an ArrayList because that is the list type an Intent extra can carry.
            ArrayList<String> urls = new ArrayList<>(pngFiles);
            Log.d("Check document 1", urls.get(0));
            activityIntent.putExtra("URLS", urls);
            activityIntent.putExtra("run from history item card", true);
            activity.startActivityForResult(activityIntent, REQUEST_ZOOM_IMAGE);
        }
    }

    @Override
    public void onClick(View v) {

    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so other handlers still receive it.
        return false;
    }

    public UserActionList.UserAction getAction() {
        return mAction;
    }

    public void setAction(UserActionList.UserAction userAction) {
        this.mAction = userAction;
        // Starts the network fetch immediately, so the views must already be bound when this is
        // called.
        getDataFromNet();


    }

    public void clearFocus() {
        View view = this.activity.getCurrentFocus();
        if (view != null) {
            view.clearFocus();
        }
    }

    public void hideInput(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        clearFocus();
    }


    /**
     * Expects the response, its point and both file lists to be non-null; each date row is filled
     * or hidden on its own.
     */
    public void settingData(UserActionData userActionData) {
        String date = userActionData.getResponse().getPoint().getSend_date();
        pdfFiles = new ArrayList<>(userActionData.getResponse().getPdfFiles());
        pngFiles = new ArrayList<>(userActionData.getResponse().getPngFiles());

        Log.d("Files pdfFiles", String.valueOf(pdfFiles.size()));
        Log.d("Files pngFiles", String.valueOf(pngFiles.size()));

        if (pngFiles.size() > 0) {
            changePhotoLayout.setVisibility(View.VISIBLE);
            // Only the first PNG is previewed; the viewer later receives the whole list.
            topPng = pngFiles.get(0);
            Log.d("Check document 2", topPng);
            showProgressDialog();

            // Both disk and memory caching are turned off, so the image is downloaded again each
            // time. Both listener callbacks close the progress dialog, and returning false lets
            // Glide finish its usual handling.
            Glide.with(activity)
                    .load(topPng)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // A failed load hides the whole photo area instead of leaving an empty
                            // frame.
                            changePhotoLayout.setVisibility(View.GONE);
                            dismissProgressDialog();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            dismissProgressDialog();
                            return false;
                        }
                    })
                    .fitCenter()
                    .into(documentImageView);
        } else {
            changePhotoLayout.setVisibility(View.GONE);
        }

        if (date != null) {
            String time = timeFromDate(date);
            sentToCustomerTime.setText(time);
            String dateStr = dateFromDate(date);
            sentToCustomerDate.setText(dateStr);
        } else {
            sentToCustomerView.setVisibility(View.GONE);
        }

        date = userActionData.getResponse().getPoint().getSignature_date();
        if (date != null) {
            String time = timeFromDate(date);
            signedByClientTime.setText(time);
            String dateStr = dateFromDate(date);
            signedByClientDate.setText(dateStr);
        } else {
            signedByClientView.setVisibility(View.GONE);
        }

    }

    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and keeps hours and minutes, so a time part of
     * 14:05:30 becomes "14:05". An unparseable string yields "". Both formats use the default
     * locale and time zone.
     */
    private String timeFromDate(String date) {
        String inputFormat = "yyyy-MM-dd HH:mm:ss";
        String outputFormat = "HH:mm";

        String result = "";
        SimpleDateFormat iFormat = new SimpleDateFormat(inputFormat);

        try {
            Date day = iFormat.parse(date);
            SimpleDateFormat oFormat = new SimpleDateFormat(outputFormat);
            result = oFormat.format(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keeps only the day, month and two-digit year, separated by dots. An unparseable string
     * yields "".
     */
    private String dateFromDate(String date) {
        String inputFormat = "yyyy-MM-dd hh:mm:ss";
        String outputFormat = "dd.MM.yy";
        String result = "";
        SimpleDateFormat iFormat = new SimpleDateFormat(inputFormat);

        try {
            Date day = iFormat.parse(date);
            SimpleDateFormat oFormat = new SimpleDateFormat(outputFormat);
            result = oFormat.format(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each call sends one asynchronous request, and the callback runs later.
     */
    public void getDataFromNet() {
        webService = WebService.retrofit.create(WebService.class);
        // The token comes from the shared Token singleton and is sent with the action id on each
        // request.
        String token = Token.getInstance().getToken();
        int actionId = mAction.getId();


        showProgressDialog();
        Call<UserActionData> userActionDataCall = webService.getActionData(token, actionId);
        userActionDataCall.enqueue(new Callback<UserActionData>() {
            @Override
            public void onResponse(Call<UserActionData> call, Response<UserActionData> response) {
                dismissProgressDialog();
                response.code();
                // A 2xx status alone is not enough; an empty body is also handled as a failure.
                if (response.isSuccessful() && response.body() != null) {
                    // Resetting the flag after a success allows a later request its own re-login
                    // retry.
                    recall = false;
                    mUserActionData = response.body();
                    settingData(mUserActionData);
                } else {
                    // retry once after logging in again
                    if (!recall) {
                        // The first failure re-logs in, then repeats the fetch with recall set. If
                        // that retry also fails, the branch below clears the flag and stops, so
                        // there is never more than one re-login per request.
                        BitulPreferenceManager.getInstance().relogin(new OnReloginCallback() {
                            @Override
                            public void OnRelogin() {
                                recall = true;
                                getDataFromNet();
                            }
                        });
                    } else {
                        recall = false;
                    }
                }
            }

            @Override
            public void onFailure(Call<UserActionData> call, Throwable t) {
                // Network or conversion errors only close the dialog; they do not trigger a
                // re-login or retry.
                dismissProgressDialog();
            }
        });
    }
}
