/*
 * Host callbacks for touches on detail fields and for moving on to contact details.
 */
package com.ixleto.model.cards;

import android.view.MotionEvent;
import android.view.View;

public interface CardPersonalDetailsListener {
    void OnTouch(View v, MotionEvent event);

    void nextCardContactDetails();

}
