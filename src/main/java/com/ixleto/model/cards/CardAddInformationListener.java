/*
 * Callbacks a host implements to advance and observe card touches.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardAddInformationListener {
    void nextCardPreviewApprove();

    void OnTouch(View v, MotionEvent event);
}
