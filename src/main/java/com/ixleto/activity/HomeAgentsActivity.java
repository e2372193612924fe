/*
 * Keeps one agent screen in R.id.container, replaced through show, and reads the shown one through
 * current(). That fragment drives back, activity results and permission results. EventBus messages
 * from the screens show and hide the shared progress dialog, return to the start screen and toggle
 * the sending flag that holds the back key. Logout calls the server with the current token, then
 * endSession clears the stored login and token and returns to HomeActivity.
 */
package com.ixleto.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixleto.R;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.fragment.FragmentAgentDetailPrice;
import com.ixleto.fragment.FragmentUpdateProfile;
import com.ixleto.fragment.HistoryFragment;
import com.ixleto.fragment.PaymentHistoryFragment;
import com.ixleto.fragment.PolicyFragmentCancelAgent;
import com.ixleto.fragment.SignatureSendFragment;
import com.ixleto.fragment.StartAgentFragment;
import com.ixleto.manager.Token;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.User;
import com.ixleto.model.UserDataSingleton;
import com.ixleto.model.WebService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The agent area: one screen at a time in R.id.container, the start screen first, and a menu for
 * the profile, the histories, contact, terms of use and logout.
 */
public class HomeAgentsActivity extends AppCompatActivity implements PolicyFragmentCancelAgent.OnFragmentInteractionListener {

    /**
     * Only the start screen is added with a tag; the other screens go in untagged.
     */
    private static final String START_TAG = "agent_start_fragment";

    /**
     * One dialog shared by logout and by the REQUEST_STARTS/REQUEST_ENDS events. It is created in
     * onCreate, so nothing that touches it may run earlier.
     */
    private ProgressDialog progressDialog;
    /**
     * CAN_BACK is posted when a send starts and again when it ends; in between the back key is
     * held. The start screen ends any send.
     */
    private boolean sending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_agents);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.please_wait));
        findViewById(R.id.agent_menu_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });
        EventBus.getDefault().register(this);
        // The start screen is shown first.
        showStart();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    public void showStart() {
        // Resetting here means a send cut short by returning home leaves neither the back key held
        // nor the dialog up.
        sending = false;
        dismissProgressDialog();
        show(StartAgentFragment.newInstance(), START_TAG);
    }

    private void show(Fragment fragment, String tag) {
        // commit runs later on the main thread, so current() may still return the old screen right
        // after this call. The CAN_BACK branch relies on executePendingTransactions for that
        // reason.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment, tag).commit();
    }

    private Fragment current() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private void showMenu() {
        new AlertDialog.Builder(this)
                .setItems(R.array.agent_menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onMenuItem(which);
                    }
                })
                .show();
    }

    /**
     * The items in the order of R.array.agent_menu.
     */
    private void onMenuItem(int which) {
        // Indexes outside 0 to 6 do nothing.
        switch (which) {
            case 0:
                showStart();
                break;
            case 1:
                show(FragmentUpdateProfile.newInstance(), null);
                break;
            case 2:
                show(HistoryFragment.newInstance(), null);
                break;
            case 3:
                show(PaymentHistoryFragment.newInstance(), null);
                break;
            case 4:
                // Fills ContactUsActivity with the user held in UserDataSingleton: full name,
                // email and phone.
                User.UserData user = UserDataSingleton.getInstance().getUser().getData();
                startActivity(new Intent(this, ContactUsActivity.class)
                        .putExtra(ContactUsActivity.USER_FULL_NAME, UserDataSingleton.getInstance().getFullName())
                        .putExtra(ContactUsActivity.USER_EMAIL, user.getEmail())
                        .putExtra(ContactUsActivity.USER_PHONE, user.getPhone()));
                break;
            case 5:
                startActivity(new Intent(this, TermsOfUseActivity.class));
                break;
            case 6:
                logout();
                break;
        }
    }

    /**
     * Ends the session on the server, forgets the stored login and returns to the app's start,
     * whether or not the server answers.
     */
    private void logout() {
        // The dialog stays up until endSession dismisses it.
        progressDialog.show();
        WebService webService = WebService.retrofit.create(WebService.class);
        // The token is read here before endSession clears it. Both outcomes end the session
        // locally, so a failed call still logs the agent out on the device.
        webService.getLogout(Token.getInstance().getToken()).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                endSession();
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                endSession();
            }
        });
    }

    private void endSession() {
        dismissProgressDialog();
        // Clearing the stored login leaves HomeActivity nothing to re-login with.
        BitulPreferenceManager.getInstance().clearLoginData();
        Token.getInstance().clearToken();
        startActivity(new Intent(this, HomeActivity.class));
        // Finishing keeps back in HomeActivity from returning to the agent area.
        finish();
    }

    public void dismissProgressDialog() {
        // The isShowing check lets this be called whether or not the dialog is up, as showStart
        // and onDestroy do.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void hideInput(View view) {
        View focused = view != null ? view : getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    public void clearFocus() {
        View focused = getCurrentFocus();
        if (focused != null) {
            focused.clearFocus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        String name = event.getName();
        if (MessageEvent.SHOW_AGENT_HOME.equalsIgnoreCase(name)) {
            showStart();
        } else if (MessageEvent.CAN_BACK.equalsIgnoreCase(name)) {
            // A SHOW_AGENT_HOME just before has only queued the start screen.
            getSupportFragmentManager().executePendingTransactions();
            // Idle with sending false: a first CAN_BACK on a non-start screen gives true, and the
            // second gives !true, so false. When the start screen is current, the result is false
            // whatever came before.
            sending = !sending && !(current() instanceof StartAgentFragment);
        } else if (MessageEvent.REQUEST_STARTS.equalsIgnoreCase(name)) {
            progressDialog.show();
        } else if (MessageEvent.REQUEST_ENDS.equalsIgnoreCase(name)) {
            dismissProgressDialog();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super first lets the fragment manager deliver results to fragments that started their
        // own requests.
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = current();
        // A request the fragment started itself carries its index in the upper bits and has
        // already reached it through super; the cards' requests, started on the activity, have not.
        if (fragment != null && (requestCode & 0xffff0000) == 0) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Unlike activity results, every permission result is forwarded to the shown screen,
        // whatever its request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment fragment = current();
        if (fragment != null) {
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Held while a send is under way. Otherwise the screen steps back itself where it can, any
     * other screen returns to the start, and the start leaves.
     */
    @Override
    public void onBackPressed() {
        if (sending) {
            return;
        }
        Fragment fragment = current();
        boolean handled = false;
        // Only these four screens can step back within themselves; each returns true when it did.
        if (fragment instanceof PolicyFragmentCancelAgent) {
            handled = ((PolicyFragmentCancelAgent) fragment).onBackPressed();
        } else if (fragment instanceof HistoryFragment) {
            handled = ((HistoryFragment) fragment).onBackPressed();
        } else if (fragment instanceof FragmentAgentDetailPrice) {
            handled = ((FragmentAgentDetailPrice) fragment).onBackPressed();
        } else if (fragment instanceof SignatureSendFragment) {
            handled = ((SignatureSendFragment) fragment).onBackPressed();
        }
        if (handled) {
            return;
        }
        if (fragment instanceof StartAgentFragment) {
            // Leaves whatever the back stack holds: an insurer fax puts start screens on it.
            finish();
        } else {
            // Any other screen, or one that could step back no further, returns to the start
            // screen rather than the previous one.
            showStart();
        }
    }

    /**
     * The listener's callbacks have no effect here.
     */
    @Override
    public void redirectUser() {
    }

    @Override
    public void showActionBarSendFaxFragment() {
    }

    @Override
    public void hideActionBarSendFaxFragment() {
    }

    @Override
    public void onDestroySendFaxFragment() {
    }
}
