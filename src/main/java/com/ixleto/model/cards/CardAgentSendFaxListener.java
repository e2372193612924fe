/*
 * Callbacks the fax card uses: send started, and forwarded touches.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardAgentSendFaxListener {
    void sendFax();
    void OnTouch(View v, MotionEvent event);
}
