/*
 * Uploads a signature image for a document and then offers insurance types in an advertisement
 * dialog, as a card built on BaseCard. postSignature resets the post and posted views and calls
 * post, which sends the file as a multipart request. A success switches to the posted view and
 * schedules showAdvertising, which fetches the insurance types after 2000 ms and opens the dialog.
 * Picking a type posts it and shows a thanks dialog, while a failed upload opens a resend dialog.
 * EventBus messages, timers and the showAFirstTimer and showASecondTimer flags, which are saved in
 * the bundle and restarted in onResume, tie the steps to the lifecycle.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.ixleto.R;
import com.ixleto.model.BitulRetrofit;
import com.ixleto.model.InsuranceType;
import com.ixleto.model.LinksToDocument;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.UserInsuranceTypeList;
import com.ixleto.model.WebService;
import com.ixleto.utils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CardSendingDocument extends BaseCard implements View.OnClickListener {
    /**
     * Bundle keys for the two pending-timer flags, written in onSaveInstanceState and read back in
     * onViewCreated.
     */
    public static final String SHOW_A_FIRST_TIMER = "show_a_first_timer";
    public static final String SHOW_A_SECOND_TIMER = "show_a_second_timer";
    /**
     * Base page addresses used by getFacebookPageURL and getTwitterPageURL; they are static but
     * not final, so any code can reassign them for every instance.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/";
    public static String TWITTER_URL = "https://twitter.com/";
    private BitulRetrofit bitulRetrofit;
    private Context context;
    private ImageView facebook;
    private Handler handler;
    private ImageView insuranceLogo;
    private ImageView logo;
    /**
     * Reset to false on each view creation and set to true when the advertisement dialog is
     * dismissed; in HomeActivity the send button does nothing until it is true.
     */
    private boolean mAdvertisementShown;
    private View post;
    private View posted;
    private Runnable runnable;
    private ImageView send;
    private boolean showAFirstTimer;
    private boolean showASecondTimer;
    /**
     * One timer shared by showAdvertising and redirect, so starting either cancels whatever the
     * other had scheduled.
     */
    private Timer timer;
    private ImageView youtube;
    private ArrayList<UserInsuranceTypeList.UserInsuranceType> userInsuranceTypes = new ArrayList<>();
    private WebService webService;
    /**
     * True only after a successful upload: an unsuccessful response sets it first, but
     * resendTheDocument sets it back to false straight away.
     */
    private boolean canBack = false;
    /**
     * Set by changeLogo and read only in onViewCreated, so the logo swap takes effect the next
     * time the view is created.
     */
    private boolean canChange = false;
    private CardSendingDocumentListener listener;

    /**
     * Registers with EventBus as soon as the card is built, not when its view is created;
     * onDestroy is the only place that unregisters it.
     */
    public CardSendingDocument(CardSendingDocumentListener listener, AppCompatActivity activity) {
        this.setActivity(activity);
        this.listener = listener;
        EventBus.getDefault().register(this);
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdvertisementShown = false;
        context = view.getContext();
        // Restoring the flags lets onResume restart a timer that was pending when the state was
        // saved.
        if (savedInstanceState != null) {
            showAFirstTimer = savedInstanceState.getBoolean(SHOW_A_FIRST_TIMER, false);
            showASecondTimer = savedInstanceState.getBoolean(SHOW_A_SECOND_TIMER, false);
        }
        // post, posted and send are looked up in the hosting activity's view tree, not in this
        // card's view, unlike the two logo views below.
        post = ((Activity) view.getContext()).findViewById(R.id.post);
        posted = ((Activity) view.getContext()).findViewById(R.id.posted);
        send = (ImageView) ((Activity) view.getContext()).findViewById(R.id.send);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener the click is ignored. In an activity whose local class name
                // contains "HomeActivity", it posts RECREATE_FRAGMENT_SEND_FAX only once the
                // advertisement has been dismissed. Anywhere else it closes the card.
                if (listener != null) {
                    if (activity.getLocalClassName().contains("HomeActivity")) {
                        if(mAdvertisementShown){
                            EventBus.getDefault().post(new MessageEvent("RECREATE_FRAGMENT_SEND_FAX"));
                        }
                    } else {
                        listener.closeCard();
                    }
                }
            }
        });

        insuranceLogo = (ImageView) view.findViewById(R.id.logo_insurence);
        logo = (ImageView) view.findViewById(R.id.logo);
        if (canChange) {
            insuranceLogo.setVisibility(View.VISIBLE);
            logo.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only records the request; views already on screen keep their current logo.
     */
    public void changeLogo() {
        canChange = true;
    }

    public boolean canBack() {
        return canBack;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SHOW_A_FIRST_TIMER, showAFirstTimer);
        outState.putBoolean(SHOW_A_SECOND_TIMER, showASecondTimer);
        super.onSaveInstanceState(outState);
    }

    /**
     * Without a network connection the views are still reset to the post state, but nothing is
     * sent and the listener is not told.
     */
    public void postSignature(final Context context) {
        post.setVisibility(View.VISIBLE);
        posted.setVisibility(View.GONE);
        if(Util.isNetworkAvailable(context)){
            post(context);
        }
    }

    /**
     * Also called again from the resend dialog's "Send again" button. The file path comes from
     * getUriSignature and is sent as a part named "signature", together with the document id as a
     * string and the token.
     */
    private void post(final Context context){
        if (listener != null) {
            listener.isSendingFax(true);
        }

        Log.d("testtest begin", "START");

        String uriSignature = getUriSignature();
        File myFile = new File(uriSignature);
        RequestBody requestMyFile = RequestBody.create(MediaType.parse("multipart/form-data"), myFile);
        MultipartBody.Part body = MultipartBody.Part.createFormData("signature", myFile.getName(), requestMyFile);
        Call<LinksToDocument> linksToDocumentCall = webService.signingTheDocument(String.valueOf(getDocumentId()), getToken(), body);
        linksToDocumentCall.enqueue(new Callback<LinksToDocument>() {
            @Override
            public void onResponse(Call<LinksToDocument> call, Response<LinksToDocument> response) {
                Log.d("testtest post", String.valueOf(response.isSuccessful()));
                // Set on any response; the unsuccessful branch clears it again in
                // resendTheDocument.
                canBack = true;
                if (response.isSuccessful()) {
                    post.setVisibility(View.GONE);
                    posted.setVisibility(View.VISIBLE);
                    // Only a successful upload starts the 2000 ms wait before the advertisement.
                    showAdvertising(context);
                } else {
                    resendTheDocument(context);
                }
            }

            @Override
            public void onFailure(Call<LinksToDocument> call, Throwable t) {
                Log.d("testtest post", "FAIL");

                resendTheDocument(context);
            }
        });
    }

    /**
     * Delivered on the main thread, so the handlers may touch views. Names are matched without
     * regard to case, and each check is independent. START_ANIMATION is accepted but changes
     * nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getName().equalsIgnoreCase("REQUEST_ENDS")) {
            requestEnds();
        }
        if (event.getName().equalsIgnoreCase("REQUEST_STARTS")) {
            requestStarts();
        }
        if (event.getName().equalsIgnoreCase("CHANGE_LOGO")) {
            changeLogo();
        }
        if (event.getName().equalsIgnoreCase("START_ANIMATION")) {
        }
    }

    public void requestStarts() {
        if (listener != null) {
            listener.isSendingFax(true);
        }
    }

    /**
     * Shows the posted view even if no upload in this card succeeded, since it is driven only by
     * the event.
     */
    public void requestEnds() {
        post.setVisibility(View.GONE);
        posted.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.isSendingFax(false);
        }
    }

    /**
     * Replaces the cached type list and opens the advertisement dialog only on a successful
     * response. On an error response or a failure, the progress dialog is closed and
     * showAFirstTimer stays true, so the next onResume schedules the fetch again.
     */
    private void getUserInsuranceType(final Context context) {
        showProgressDialog();
        Call<UserInsuranceTypeList> userInsuranceTypeListCall = webService.getListOfInsuranceTypes(getToken());
        userInsuranceTypeListCall.enqueue(new Callback<UserInsuranceTypeList>() {
            @Override
            public void onResponse(Call<UserInsuranceTypeList> call, Response<UserInsuranceTypeList> response) {
                dismissProgressDialog();
                if (response.isSuccessful()) {
                    // Clearing first keeps repeated fetches from adding the same types twice.
                    userInsuranceTypes.clear();
                    userInsuranceTypes.addAll(response.body().getUserInsuranceTypes());
                    showDialog(context);
                }
            }

            @Override
            public void onFailure(Call<UserInsuranceTypeList> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. "Send again" repeats the
     * whole upload, and post marks the card as sending again. "Cancel" clears the sending state
     * and asks the listener to step back with previousAnimation.
     */
    private void resendTheDocument(final Context context) {
        canBack = false;
        new AlertDialog.Builder(context).setCancelable(false)
                .setMessage(context.getString(R.string.error_sending_the_fax_please_try_again))
                .setPositiveButton("Send again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        post(context);
                    }
                }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.isSendingFax(false);
                    listener.previousAnimation();
                }

            }
        })
                .create().show();
    }

    /**
     * Back closes this dialog but a touch outside does not. Each button maps to one cached type,
     * and showAFirstTimer stays true until the dialog is dismissed.
     */
    private void showDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.advertisement_popup);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                showAFirstTimer = false;
                dialog.dismiss();
            }
        });
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        // Dismissing here also triggers the dismiss listener below, which marks the advertisement
        // as shown.
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showAFirstTimer = false;
                dialog.dismiss();
            }
        });
        // A dialog keeps a single dismiss listener, so this one replaces the one set above. On
        // dismiss, however the dialog closes, the advertisement is no longer pending.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                showAFirstTimer = false;
                mAdvertisementShown = true;
            }
        });

        // Reads the tapped view's tag, set outside this method, as an index into
        // userInsuranceTypes. Example: tag "2" posts the id of entry 2, which is the entry shown
        // on advertisement_btn_1. Any tag other than "0", "1" or "2" does nothing.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = view.getTag().toString();
                if (tag.equalsIgnoreCase("0")) {
                    postUserInsuranceType(dialog, userInsuranceTypes.get(0).getId());
                }
                if (tag.equalsIgnoreCase("1")) {
                    postUserInsuranceType(dialog, userInsuranceTypes.get(1).getId());
                }
                if (tag.equalsIgnoreCase("2")) {
                    postUserInsuranceType(dialog, userInsuranceTypes.get(2).getId());

                }
            }
        };
        // The buttons are labelled in reverse order: button 1 shows entry 2 and button 3 shows
        // entry 0. A button with no entry of its own is hidden.
        AppCompatButton advertisement_btn_1 = (AppCompatButton) dialog.findViewById(R.id.advertisement_btn_1);
        if (userInsuranceTypes.size() > 2) {
            advertisement_btn_1.setText(userInsuranceTypes.get(2).getName());
        } else {
            advertisement_btn_1.setVisibility(View.GONE);
        }
        advertisement_btn_1.setOnClickListener(onClickListener);
        AppCompatButton advertisement_btn_2 = (AppCompatButton) dialog.findViewById(R.id.advertisement_btn_2);
        if (userInsuranceTypes.size() > 1) {
            advertisement_btn_2.setText(userInsuranceTypes.get(1).getName());
        } else {
            advertisement_btn_2.setVisibility(View.GONE);
        }
        advertisement_btn_2.setOnClickListener(onClickListener);
        AppCompatButton advertisement_btn_3 = (AppCompatButton) dialog.findViewById(R.id.advertisement_btn_3);
        if (userInsuranceTypes.size() > 0) {
            advertisement_btn_3.setText(userInsuranceTypes.get(0).getName());
        } else {
            advertisement_btn_3.setVisibility(View.GONE);
        }
        advertisement_btn_3.setOnClickListener(onClickListener);

    }

    /**
     * Neither back nor a touch outside closes this dialog; only the cancel image does.
     */
    private void showThanksDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.thanks_popup);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        ImageView cancel = (ImageView) dialog.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends the chosen type id with the document id and token. Any response closes both the
     * progress dialog and the advertisement dialog, but the thanks dialog appears only for code
     * exactly 200, so 201 shows nothing. On failure the advertisement dialog stays open and
     * another type can be picked. The thanks dialog uses the context field set in onViewCreated.
     */
    private void postUserInsuranceType(final Dialog dialog, int userInsuranceTypeId) {
        showProgressDialog();
        Call<InsuranceType> insuranceTypeCall = webService.postUserInsuranceType(String.valueOf(getDocumentId()), getToken(), userInsuranceTypeId);
        insuranceTypeCall.enqueue(new Callback<InsuranceType>() {
            @Override
            public void onResponse(Call<InsuranceType> call, Response<InsuranceType> response) {
                dismissProgressDialog();
                dialog.dismiss();
                if (200 == response.code()) {
                    showThanksDialog(context);
                }
            }

            @Override
            public void onFailure(Call<InsuranceType> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    private void showAdvertising(final Context context) {
        // This stays true until the advertisement dialog is closed. A pause before then cancels
        // the timer, and onResume starts the 2000 ms wait again.
        showAFirstTimer = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The handler is bound to the thread that calls showAdvertising, and the timer thread only
        // posts the runnable to it.
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                getUserInsuranceType(context);
            }
        };
        // Run on the main thread after the delay
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 2000);
    }

    /**
     * Same pattern as showAdvertising, but with a 3000 ms wait. It is started from onResume when
     * showASecondTimer was true. The flag is cleared and redirectUser called only when a listener
     * exists; otherwise the flag stays true.
     */
    private void redirect() {
        showASecondTimer = true;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        handler = new Handler();
        runnable = new Runnable() {
            public void run() {
                if(listener != null){
                    showASecondTimer = false;
                    listener.redirectUser();
                }
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        }, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    /**
     * Returns the Facebook page URL, in the app's scheme when the Facebook app is installed.
     */
    public String getFacebookPageURL(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        String url;
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else {
                url = "fb://page/" + FACEBOOK_URL;
            }

        } catch (PackageManager.NameNotFoundException e) {
            url = FACEBOOK_URL;
        }
        return url;
    }

    /**
     * Returns an intent that opens the Twitter page.
     */
    public Intent getTwitterPageURL(Context context) {
        Intent intent;
        final PackageManager packageManager = context.getPackageManager();
        try {
            // Used only as a presence check. Both branches build the same view intent, and only
            // the installed case adds FLAG_ACTIVITY_NEW_TASK.
            packageManager.getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (PackageManager.NameNotFoundException e) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_URL));
        }
        return intent;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (showAFirstTimer) {
            showAdvertising(context);
        } else if (showASecondTimer) {
            redirect();
        }
    }

    @Override
    protected void clearDocument() {
        super.clearDocument();
        if (timer != null) {
            timer.cancel();
        }
        if (listener != null) {
            listener.isSendingFax(false);
        }
        userInsuranceTypes.clear();
        post.setVisibility(View.VISIBLE);
        posted.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        if (timer != null) {
            timer.cancel();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
