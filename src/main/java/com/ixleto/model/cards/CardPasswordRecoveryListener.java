/*
 * Host callbacks to return to login or submit an email for recovery.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardPasswordRecoveryListener {

    void showLogin();

    void passRecovery(String email);

    void OnTouch(View v , MotionEvent event);
}
