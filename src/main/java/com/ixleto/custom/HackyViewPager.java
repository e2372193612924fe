/*
 * A ViewPager whose swipe interception can be turned off with disable() and back on with enable().
 * An IllegalArgumentException thrown by the pager's own interception is printed and treated as
 * "not intercepted".
 */
package com.ixleto.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class HackyViewPager extends ViewPager {

    private boolean enabled;

    public HackyViewPager(Context context) {
        super(context);
        this.enabled = true;
    }
    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.enabled = true;
    }

    public void enable(){
        enabled = true;
    }
    public void disable(){
        enabled = false;
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Stays false when disabled, so touches pass to the children instead of starting a page
        // swipe.
        boolean result = false;
        try {
            if ( enabled )
                result = super.onInterceptTouchEvent(ev);
        } catch ( IllegalArgumentException e ) {
            e.printStackTrace();
        }
        return result;
    }
}
