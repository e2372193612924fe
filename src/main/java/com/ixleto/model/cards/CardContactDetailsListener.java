/*
 * Lets contact cards advance their host and forward field touches.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardContactDetailsListener {
   void nextCardAddInformation();
   void OnTouch(View v, MotionEvent event);
}
