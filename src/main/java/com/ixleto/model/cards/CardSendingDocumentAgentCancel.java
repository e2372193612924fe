/*
 * Drives the agent's document-sending card. It either uploads a signature file or asks the web
 * service to send the document for signing, then swaps the post and posted views, and offers a
 * retry dialog on failure. A successful send broadcasts REQUEST_ENDS over EventBus and starts two
 * steps on one shared Timer: a two-second step that loads insurance types and a three-second step
 * that posts SHOW_AGENT_HOME. Two flags record pending timer steps so that onResume can rebuild
 * them after onPause cancels the timer or the card is recreated. Progress goes to the
 * CardSendingDocumentListener.
 */
package com.ixleto.model.cards;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.ixleto.R;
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

public class CardSendingDocumentAgentCancel extends BaseCard implements View.OnClickListener {

    /**
     * Base web addresses used by getFacebookPageURL and getTwitterPageURL; the Facebook one is
     * also appended to the fb: scheme links.
     */
    public static String FACEBOOK_URL = "https://www.facebook.com/";
    public static String TWITTER_URL = "https://twitter.com/";

    /**
     * Bundle keys under which onSaveInstanceState stores the two timer flags and onViewCreated
     * reads them back.
     */
    public static final String SHOW_A_FIRST_TIMER = "show_a_first_timer";
    public static final String SHOW_A_SECOND_TIMER = "show_a_second_timer";

    private CardSendingDocumentListener listener;
    private View post;
    private View posted;
    private WebService webService;
    private ImageView facebook;
    private ImageView youtube;
    /**
     * One Timer shared by every delayed step; each scheduler and lifecycle method cancels it, so
     * tasks still pending on an older Timer are dropped.
     */
    private Timer timer;
    /**
     * Rebound to the main looper by each scheduler, so TimerTask bodies, which run on the Timer
     * thread, hand UI and EventBus work back to the main thread.
     */
    private Handler handler;
    private Runnable runnable;
    private Context context;

    private ArrayList<UserInsuranceTypeList.UserInsuranceType> userInsuranceTypes = new ArrayList<>();

    /**
     * showAFirstTimer is set when the insurance-type step is scheduled and nothing in this class
     * sets it back to false; showASecondTimer is set by redirect and cleared just before the
     * listener redirects.
     */
    private boolean showAFirstTimer;
    private boolean showASecondTimer;

    /**
     * Registers with EventBus at construction, so REQUEST_ENDS and REQUEST_STARTS reach this card
     * until onDestroy unregisters it.
     */
    public CardSendingDocumentAgentCancel(CardSendingDocumentListener listener,
                                          AppCompatActivity activity) {
        super.setActivity(activity);
        this.listener = listener;
        EventBus.getDefault().register(this);
        webService = WebService.retrofit.create(WebService.class);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept for onResume, which passes it to showAdvertising when rebuilding that step.
        context = view.getContext();

        // Only a recreated card has saved state; on first creation both flags stay false.
        if (savedInstanceState != null) {
            showAFirstTimer = savedInstanceState.getBoolean(SHOW_A_FIRST_TIMER, false);
            showASecondTimer = savedInstanceState.getBoolean(SHOW_A_SECOND_TIMER, false);
        }

        // Looked up in the hosting Activity rather than in view, so the activity layout must
        // contain both; every send and requestEnds touch them, so this must run before
        // postSignature.
        post = ((Activity) view.getContext()).findViewById(R.id.post);
        posted = ((Activity) view.getContext()).findViewById(R.id.posted);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SHOW_A_FIRST_TIMER, showAFirstTimer);
        outState.putBoolean(SHOW_A_SECOND_TIMER, showASecondTimer);
        super.onSaveInstanceState(outState);
    }

    /**
     * Resets the card to the sending state, then picks the request: with a non-empty signature
     * path the file is uploaded, otherwise the server is asked to send the document for signing.
     * Without a network nothing is sent and no retry dialog appears.
     */
    public void postSignature(Context mContext) {

        post.setVisibility(View.VISIBLE);
        posted.setVisibility(View.GONE);

        if (Util.isNetworkAvailable(mContext)) {

            if (getUriSignature() != null && !getUriSignature().equals("")) {
                post(mContext);
            } else {
                postSendForSigning(mContext);
            }
        }

    }

    /**
     * Success swaps to the posted view and starts the follow-up steps; a non-2xx response or a
     * network failure opens the retry dialog.
     */
    private void postSendForSigning(Context context) {
        if (listener != null) {
            listener.isSendingFax(true);
        }

        Call<Object> call = webService.agentSendForSigning(String.valueOf(getDocumentId()), getToken());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                if (response.isSuccessful()) {

                    post.setVisibility(View.GONE);
                    posted.setVisibility(View.VISIBLE);
                    if (listener != null) {
                        listener.isSendingFax(false);
                    }

                    // Must run before timer.schedule below, because it creates the Timer that the
                    // home step is added to.
                    showAdvertising(context);
                    // This card also receives the event in onMessageEvent, whose requestEnds
                    // repeats the view swap just done, so that second pass changes nothing.
                    EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));

                    // The timer showAdvertising made takes this step too, so one cancel stops both.
                    // Retrofit calls back on the main thread on Android, so this Handler is bound
                    // to the main looper. The TimerTask runs on the Timer's own thread and hands
                    // the event back through it.
                    handler = new Handler();
                    runnable = new Runnable() {
                        public void run() {
                            EventBus.getDefault().post(new MessageEvent("SHOW_AGENT_HOME"));
                        }
                    };
                    // Fires 3000 ms after success, one second after the 2000 ms insurance-type
                    // step.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.post(runnable);
                        }
                    }, 3000);
                } else {
                    resendTheDocument(context);
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                resendTheDocument(context);
            }
        });
    }

    /**
     * Uploads the file at getUriSignature as the multipart part named signature, under the file's
     * own name; the response handling matches postSendForSigning.
     */
    private void post(Context context) {

        if (listener != null) {
            listener.isSendingFax(true);
        }

        // When the file does not exist, no request is sent and the retry dialog shows.
        File myFile = new File(getUriSignature());

        RequestBody requestMyFile =
                RequestBody.create(
                        MediaType.parse("multipart/form-data"),
                        myFile
                );

        MultipartBody.Part body = MultipartBody.Part.createFormData("signature", myFile.getName(), requestMyFile);

        if (myFile.exists()) {
            Call<LinksToDocument> linksToDocumentCall = webService.signingTheDocumentAgent(String.valueOf(getDocumentId()), getToken(), body);
            linksToDocumentCall.enqueue(new Callback<LinksToDocument>() {
                @Override
                public void onResponse(Call<LinksToDocument> call, Response<LinksToDocument> response) {
                    if (response.isSuccessful()) {
                        post.setVisibility(View.GONE);
                        posted.setVisibility(View.VISIBLE);
                        if (listener != null) {
                            listener.isSendingFax(false);
                        }

                        showAdvertising(context);
                        EventBus.getDefault().post(new MessageEvent("REQUEST_ENDS"));

                        handler = new Handler();
                        runnable = new Runnable() {
                            public void run() {
                                EventBus.getDefault().post(new MessageEvent("SHOW_AGENT_HOME"));
                            }
                        };
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                handler.post(runnable);
                            }
                        }, 3000);
                    } else {
                        resendTheDocument(context);
                    }
                }

                @Override
                public void onFailure(Call<LinksToDocument> call, Throwable t) {
                    resendTheDocument(context);
                }
            });
        } else {
            resendTheDocument(context);
        }
    }

    /**
     * ThreadMode.MAIN delivers on the main thread, so both handlers may touch views; names match
     * case-insensitively and other events trigger neither.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event){

        if (event.getName().equalsIgnoreCase("REQUEST_ENDS")) {
            requestEnds();
        }

        if (event.getName().equalsIgnoreCase("REQUEST_STARTS")) {
            requestStarts();
        }

    }

    /**
     * Marks a send in progress for the listener; unlike requestEnds it leaves the views alone.
     */
    public void requestStarts() {
        if (listener != null) {
            listener.isSendingFax(true);
        }
    }

    public void requestEnds() {
        post.setVisibility(View.GONE);
        posted.setVisibility(View.VISIBLE);
        if (listener != null) {
            listener.isSendingFax(false);
        }
    }

    /**
     * The progress dialog stays up until either callback dismisses it; on success the list's
     * contents are replaced, on failure the previous entries are kept.
     */
    private void getUserInsuranceType(Context context) {
        showProgressDialog();

        Call<UserInsuranceTypeList> userInsuranceTypeListCall = webService.getListOfInsuranceTypes(getToken());
        userInsuranceTypeListCall.enqueue(new Callback<UserInsuranceTypeList>() {
            @Override
            public void onResponse(Call<UserInsuranceTypeList> call, Response<UserInsuranceTypeList> response) {
                dismissProgressDialog();

                if (response.isSuccessful()) {
                    userInsuranceTypes.clear();
                    userInsuranceTypes.addAll(response.body().getUserInsuranceTypes());

                }
            }

            @Override
            public void onFailure(Call<UserInsuranceTypeList> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Non-cancelable, so the user must pick a button; Cancel ends the sending state and asks the
     * listener to step back.
     */
    private void resendTheDocument(final Context context) {

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setMessage(context.getString(R.string.error_sending_the_fax_please_try_again))
                .setPositiveButton("Send again", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Retry the same request that failed: upload the signature or send for signing
                        if (getUriSignature() != null && !getUriSignature().equals("")) {
                            post(context);
                        } else {
                            postSendForSigning(context);
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.isSendingFax(false);
                            listener.previousAnimation();
                        }
                    }
                })
                .create()
                .show();
    }

    /**
     * Cancels any earlier Timer first, so a pending redirect or home step from it is dropped; a
     * cancelled Timer takes no new tasks, hence the fresh one. Example: 2000 ms later the
     * TimerTask posts loadTypes to the main thread, which fetches the insurance types.
     */
    private void showAdvertising(final Context context) {
        showAFirstTimer = true;

        if (timer != null) {
            timer.cancel();
        }

        timer = new Timer();
        handler = new Handler();
        // A local of its own: a successful send sets the runnable field next, for the home step.
        final Runnable loadTypes = new Runnable() {
            public void run() {

                getUserInsuranceType(context);
            }
        };
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(loadTypes);
            }
        }, 2000);
    }

    /**
     * Called only from onResume; after 3000 ms it clears showASecondTimer and calls redirectUser,
     * but only when a listener is set, so without one the flag stays true.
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
                if (listener != null) {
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
        }
    }

    /**
     * Returns a fb: link when the Facebook app is installed, choosing the form by its version
     * code, e.g. 3002850 or above gives the facewebmodal link; without the app it returns
     * FACEBOOK_URL.
     */
    public String getFacebookPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String url = "";
        try {
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                url = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
            } else { //older versions of fb app
                url = "fb://page/" + FACEBOOK_URL;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return FACEBOOK_URL; //normal web url
        }
        return url;
    }

    /**
     * Both branches view TWITTER_URL; FLAG_ACTIVITY_NEW_TASK is added only when the Twitter app is
     * installed.
     */
    public Intent getTwitterPageURL(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo("com.twitter.android", 0);
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(TWITTER_URL));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        } catch (PackageManager.NameNotFoundException e) {
            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse(TWITTER_URL));
        }
    }

    /**
     * Rebuilds the step that onPause cancelled: the first flag wins, so redirect runs only while
     * showAFirstTimer is false. The delay restarts in full, e.g. a fresh 2000 ms for the
     * insurance-type step.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (showAFirstTimer){
            showAdvertising(context);
        } else if (showASecondTimer){
            redirect();
        }
    }

    /**
     * Returns the card to its pre-send state: pending timer steps stop, the sending flag is
     * cleared and the cached insurance types are emptied, while the two timer flags keep their
     * values.
     */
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

    /**
     * Cancelling here keeps TimerTasks from posting while paused; onResume reschedules from the
     * flags.
     */
    @Override
    public void onPause() {

        if (timer != null) {
            timer.cancel();
        }

        super.onPause();
    }

    /**
     * Removes the EventBus subscription made in the constructor, so events stop reaching this card
     * once it is destroyed.
     */
    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }

        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
