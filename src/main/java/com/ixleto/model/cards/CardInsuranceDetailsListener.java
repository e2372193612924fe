/*
 * Callbacks that cards use to advance and forward touch events.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardInsuranceDetailsListener {
    void nextCardPersonalDetails();
    void OnTouch(View view, MotionEvent event);
}
