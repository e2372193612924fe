/*
 * Login card for agents. It validates the email and password labels and hands them to a listener,
 * opens a video screen, and forwards the forgot-password request. When a FAIL_LOGIN message
 * arrives on the event bus, it marks both fields with an error icon. onViewCreated binds the views
 * with ButterKnife and registers the card on the default EventBus, where it stays until onDestroy.
 * Scrolling in the custom scroll view starts off and follows whether either field has focus.
 */
package com.ixleto.model.cards;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixleto.R;
import com.ixleto.activity.HomeActivity;
import com.ixleto.activity.VideoActivity;
import com.ixleto.custom.CustomScrollView;
import com.ixleto.custom.LoginLabel;
import com.ixleto.model.MessageEvent;
import com.ixleto.model.WebService;
import com.ixleto.utils.Validation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CardLogin extends BaseCard implements View.OnClickListener ,
        View.OnTouchListener, View.OnFocusChangeListener  {

    @Bind(R.id.scroll_view) CustomScrollView scrollView;
    @Bind(R.id.email) LoginLabel email;
    @Bind(R.id.password) LoginLabel password;
    /**
     * Kept apart from the base class's activity; it is filled only through setActivity and read by
     * openVideo, the forgot-password branch and getActivity.
     */
    private HomeActivity activity;
    private CardLoginListener mListener;
    private WebService webService;

    @OnClick({R.id.btn_play_video, R.id.login_for_agents_button, R.id.forgot_password})
    protected void click(View view) {
        onClickButterKnife(view);
    }

    public CardLogin(CardLoginListener listener, AppCompatActivity activity){
        super.setActivity(activity);
        mListener = listener;
        webService = WebService.retrofit.create(WebService.class);
    }

    /**
     * Picks the action by view id. In the login branch both validators run on every click, because
     * their results are stored before the && test; the listener is called only when both pass.
     */
    private void onClickButterKnife(View view) {
        switch (view.getId()){
            case R.id.btn_play_video:
                openVideo();
                break;
            case R.id.login_for_agents_button:{
                boolean validationEmail = Validation.isValidEmail(email);
                boolean validationPassword = Validation.isValidPassword(password);
                if(validationEmail && validationPassword){
                    mListener.onLoginForAgent(email.getEditText().getText().toString(),
                            password.getEditText().getText().toString());
                }
                break;
            }
            // blueBackground runs whether or not a listener is set; only the listener call is
            // guarded.
            case R.id.forgot_password:
                activity.blueBackground();
                if (mListener!=null)
                    mListener.forgotPassword();
                break;
        }
    }

    /**
     * Delivered on the main thread, where the icon changes below belong. The name is compared
     * ignoring case, so "fail_login" matches too.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        if (event.getName().equalsIgnoreCase("FAIL_LOGIN")) {
            email.setErrorIcon();
            password.setErrorIcon();
        }
    }

    private void openVideo() {
        Intent intent = new Intent(getActivity(), VideoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is paired with unregister in onDestroy, so events reach the card only between the
        // two calls; a view created again before onDestroy finds the card registered already.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        ButterKnife.bind(this, view);
        // Scrolling starts off; onFocusChange then turns it on and off as either label gains or
        // loses focus.
        scrollView.setEnableScrolling(false);
        email.clearFocus();
        email.setOnFocusChangeListener(this);
        password.clearFocus();
        password.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        scrollView.setEnableScrolling(hasFocus);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public HomeActivity getActivity() {
        return activity;
    }

    public void setActivity(HomeActivity activity) {
        this.activity = activity;
    }
}
