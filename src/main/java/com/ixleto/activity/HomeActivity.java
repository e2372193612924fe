/*
 * Shows either the customer's cancellation flow or the agents' login in R.id.home_container. After
 * onCreate, one of the two fragment fields holds the fragment on screen and the other is null. The
 * back key, activity results and permission results are routed by which field is set. An EventBus
 * message restarts the cancellation flow. onLoginForAgent stores the login and hands over to
 * HomeAgentsActivity.
 */
package com.ixleto.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ixleto.R;
import com.ixleto.custom.BitulPreferenceManager;
import com.ixleto.fragment.LoginForAgentsFragment;
import com.ixleto.fragment.SendFaxFragment;
import com.ixleto.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * The app's start: the customer's policy cancellation and the agents' login, one at a time, since
 * their layouts share ids. A login that succeeds opens the agent area.
 */
public class HomeActivity extends AppCompatActivity implements SendFaxFragment.OnFragmentInteractionListener {

    /**
     * Whichever of these is non-null is the fragment on screen. showSendFax and showLogin null the
     * other, so back and results reach only the one shown.
     */
    private SendFaxFragment sendFaxFragment;
    private LoginForAgentsFragment loginForAgentsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Re-login reads the stored login through this instance.
        BitulPreferenceManager.getInstance(getApplicationContext());
        findViewById(R.id.customer_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSendFax();
            }
        });
        findViewById(R.id.agent_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLogin();
            }
        });
        // Registered here and unregistered in onDestroy; until then onMessageEvent receives
        // nothing.
        EventBus.getDefault().register(this);
        showSendFax();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * A new cancellation flow from its first card.
     */
    private void showSendFax() {
        // Each call builds a fresh fragment at card 0, so tapping the customer button while the
        // flow is shown restarts it.
        loginForAgentsFragment = null;
        sendFaxFragment = SendFaxFragment.newInstance(0);
        show(sendFaxFragment);
    }

    private void showLogin() {
        // A second tap on the agent button keeps the login fragment on its current card instead of
        // restarting it.
        if (loginForAgentsFragment != null) {
            return;
        }
        sendFaxFragment = null;
        loginForAgentsFragment = LoginForAgentsFragment.newInstance();
        show(loginForAgentsFragment);
    }

    private void show(Fragment fragment) {
        // Resets the background to white, since blueBackground may have left the container blue.
        findViewById(R.id.home_container).setBackgroundColor(ContextCompat.getColor(this, R.color.colorWhite));
        // commitNow attaches the fragment before returning. The transaction is not put on the back
        // stack, so back is handled only in onBackPressed.
        getSupportFragmentManager().beginTransaction().replace(R.id.home_container, fragment).commitNow();
    }

    /**
     * Called once the agent is logged in and the profile loaded: keeps the login for re-login and
     * opens the agent area with the token that is now authorised.
     */
    public void onLoginForAgent(String email, String password) {
        // Uses the instance created in onCreate.
        BitulPreferenceManager.getInstance().setEmail(email);
        BitulPreferenceManager.getInstance().setPassword(password);
        startActivity(new Intent(this, HomeAgentsActivity.class));
        // Finishing keeps back in the agent area from returning to the login.
        finish();
    }

    public void hideInput(View view) {
        // With no view given, falls back to the focused view; with nothing focused, nothing
        // happens.
        View focused = view != null ? view : getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /**
     * The password recovery card stands on blue.
     */
    public void blueBackground() {
        findViewById(R.id.home_container).setBackgroundColor(ContextCompat.getColor(this, R.color.colorBlue));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (MessageEvent.RECREATE_FRAGMENT_SEND_FAX.equalsIgnoreCase(event.getName())) {
            showSendFax();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the cancellation flow receives forwarded results; the login fragment does not.
        if (sendFaxFragment != null) {
            sendFaxFragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (sendFaxFragment != null) {
            sendFaxFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The shown fragment steps back a card first; from the login's first card back returns to the
     * cancellation flow.
     */
    @Override
    public void onBackPressed() {
        // True means the cancellation fragment consumed back by stepping back a card. When it
        // returns false, the login field is null, so the activity closes below.
        if (sendFaxFragment != null && sendFaxFragment.onBackPressed()) {
            return;
        }
        if (loginForAgentsFragment != null) {
            // False means the login is on its first card.
            if (!loginForAgentsFragment.onBackPressed()) {
                showSendFax();
            }
            return;
        }
        super.onBackPressed();
    }

    /**
     * This and the following listener callbacks have no effect in this activity.
     */
    @Override
    public void showActionBarSendFaxFragment() {
    }

    @Override
    public void hideActionBarSendFaxFragment() {
    }

    @Override
    public void redirectUser() {
    }

    @Override
    public void onDestroySendFaxFragment() {
    }
}
