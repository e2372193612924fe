/*
 * Callbacks a login card uses to hand the login request and the forgot-password action to its
 * host.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardLoginListener {

    void forgotPassword();

    void OnTouch(View v, MotionEvent event);

    void onLoginForAgent(String email,String password);
}
