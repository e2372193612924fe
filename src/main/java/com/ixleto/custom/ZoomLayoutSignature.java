/*
 * Scales and pans the first two children of the layout together. A touch listener handles
 * dragging, and two toggle paths (zoomOnTap and the double-tap listener) switch between 1x and
 * 2.5x. The listener and the toggles share the scale, offset and mode fields, and both toggles end
 * in applyScaleAndTranslation, which copies one scale and translation onto both children. Dragging
 * only starts when the layout is already zoomed, and each drag offset is clamped so the scaled
 * content cannot be pushed past its own edges. The toggles also post lock or unlock messages on
 * the default EventBus and report the new state to an optional CheckZoomSignature callback.
 */
package com.ixleto.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ixleto.model.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Layout that scales and pans its first two children together.
 */

public class ZoomLayoutSignature extends FrameLayout {

    private static final String TAG = "ZoomLayout";
    /**
     * Current scale factor for both children; the toggles keep it between MIN_ZOOM and MAX_ZOOM,
     * and no touch path changes it.
     */
    private float scale =1.f;
    /**
     * Touch position minus the previous offset, recorded on ACTION_DOWN so that dx on the next
     * move continues from where the last drag stopped instead of jumping back to zero.
     */
    private float startX=0.f;
    private float startY =0f;
    /**
     * Translation applied to both children, clamped on each touch event that reaches the apply
     * step.
     */
    private float dx=0f;
    private float dy=0f;
    /**
     * Offset reached when the last drag ended; saved on ACTION_UP and reset to zero by zoomOnTap.
     */
    private float prevDx=0f;
    private float prevDy=0f;

    private CheckZoomSignature checkZoom;
    /**
     * True while zoomed in; it is flipped at the end of each toggle, so code run earlier in the
     * toggle still sees the old value.
     */
    private boolean scaled = false;

    private static final float MAX_ZOOM = 4f;
    private static final float MIN_ZOOM = 1f;
    /**
     * NONE ignores moves, DRAG translates with one finger, and ZOOM is entered when a second
     * pointer goes down.
     */
    private enum Mode {
        NONE,
        DRAG,
        ZOOM

    };
    private Mode mode=Mode.NONE;

    public ZoomLayoutSignature(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayoutSignature(Context context, AttributeSet attrs){
        super(context, attrs);
        init(context);
    }

    public ZoomLayoutSignature(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context){
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {


                /***
                 * ACTION POINTER DOWN & UP
                 * handle multi-touch events
                 **/
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {

                    case MotionEvent.ACTION_DOWN:
                        // At scale 1 nothing is recorded, so no drag starts from this touch.
                        if (scale > MIN_ZOOM) {
                            mode=Mode.DRAG;

                            Log.d(TAG, "onTouch: ActionDown X" +motionEvent.getX() + " Y " + motionEvent.getY());
                            // Example: with a previous offset of 100, a finger down at x 300 gives
                            // startX 200, and moving to x 350 then gives dx 150, continuing the
                            // earlier pan.
                            startX= motionEvent.getX()-prevDx;
                            startY = motionEvent.getY() - prevDy;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mode = Mode.ZOOM;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                           Log.d(TAG, "onTouch: ActionMove onDrag X " +motionEvent.getX() + " Y " + motionEvent.getY());
                           Log.d(TAG, "onTouch: ActionMove onDrag STARTX " +startX + " STARTY " + startY);

                           dx = motionEvent.getX() - startX;
                           dy = motionEvent.getY() - startY;
                           Log.d(TAG, "onTouch: ActionMove onDrag DELTAX " +dx + " DELTAY " + dy);
                        }

                        break;

                    case MotionEvent.ACTION_UP:
                            mode=Mode.NONE;
                            // Saving the clamped offset here is what lets the next ACTION_DOWN
                            // resume from it.
                            prevDx=dx;
                            prevDy=dy;
                            Log.d(TAG, "MotionEvent.ACTION_UP prevDx" + prevDx + "  prevDy " + prevDy);
                        break;

                    case MotionEvent.ACTION_POINTER_UP:

                        // When one of two fingers lifts, the remaining finger keeps panning.
                        mode = Mode.DRAG;
                        break;
                }

                // Scale never drops below MIN_ZOOM, so any DRAG state qualifies; in ZOOM mode the
                // offsets are only re-clamped and reapplied, because this listener does not change
                // scale.
                if ((mode==Mode.DRAG && scale >= MIN_ZOOM) || mode==Mode.ZOOM) {
                    // Stops the parent from intercepting the rest of this gesture, so a scrolling
                    // parent does not take over the pan.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Largest offset that keeps the scaled first child covering its bounds.
                    // Example: width 1000 at scale 2.5 gives (1000 - 400) / 2 * 2.5 = 750, so dx
                    // is clamped to -750..750; at scale 1 the limit is 0 and no pan is possible.
                    float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
                    float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
                    Log.d(TAG, "Mode.DRAG && scale >= MIN_ZOOM DELTAAAA Dy " + dy + " Dx " + dx);

                    dx = Math.min(Math.max(dx, -maxDx), maxDx);
                    dy = Math.min(Math.max(dy, -maxDy), maxDy);

                    Log.i(TAG, "Width: " + " dy " + dy + ", dx " + dx);
                    Log.i(TAG, "Mode.DRAG && scale >= MIN_ZOOM MAXXXXXXX " + "maxY " + maxDy + ", maxX " + maxDx);
                    applyScaleAndTranslation();

                }
                // Consuming every event keeps the later MOVE and UP events coming to this
                // listener.
                return true;
            }
        });

    }


    /**
     * Toggles between 2.5x and 1x and clears all offsets, so the content is recentred and the next
     * drag starts from the middle.
     */
    public  void zoomOnTap(){
        float factor = 2.5f;
        if (!scaled) {
            // Zoom
            scale = factor;
            EventBus.getDefault().post(new MessageEvent("LOCK_VIEWPAGER"));
        } else {
            // Un-Zoom
            scale =1.f;
            EventBus.getDefault().post(new MessageEvent("UNLOCK_VIEWPAGER"));
        }
        scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
        dx=0;
        dy=0;
        startY =0;
        startX = 0;
        prevDy = 0;
        prevDx = 0;
        applyScaleAndTranslation();
        if(checkZoom != null)
            checkZoom.inZoomed(!scaled);
        scaled=!scaled;
    }



    public void applyScaleAndTranslation(){
        Log.d(TAG, "applyScaleAndTranslation: dx " + dx + " dy " + dy);
        // getChildAt returns null for a missing child, and the caught NullPointerException then
        // skips the remaining calls; with a single child, only that child is transformed.
        try {
            child().setScaleX(scale);
            child().setScaleY(scale);
            child().setTranslationX(dx);
            child().setTranslationY(dy);
            childRelative().setScaleX(scale);
            childRelative().setScaleY(scale);
            childRelative().setTranslationX(dx);
            childRelative().setTranslationY(dy);
        } catch (NullPointerException error){

        }
    }

    private View child() {
        return getChildAt(0);
    }

    private View childRelative() {
        return getChildAt(1);
    }

    public void setCheckZoom(CheckZoomSignature checkZoom){
        this.checkZoom = checkZoom;
    }

    public interface CheckZoomSignature{
        void inZoomed(Boolean inZoomed);
    }

    /**
     * Toggles zoom on double tap.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent motionEvent) {
            // Same toggle as zoomOnTap, but the offsets are not cleared, so the previous dx and dy
            // are reapplied at the new scale.
            float factor = 2.5f;
            if(!scaled) {
                // Zoom
                scale = factor;
                EventBus.getDefault().post(new MessageEvent("LOCK_VIEWPAGER"));
            }else{
                // Un-Zoom
                scale =1f;
                EventBus.getDefault().post(new MessageEvent("UNLOCK_VIEWPAGER"));
            }
            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            applyScaleAndTranslation();
            if(checkZoom != null)
                checkZoom.inZoomed(!scaled);
            scaled=!scaled;
            // SimpleOnGestureListener returns false by default, so the double tap is reported as
            // not consumed.
            return super.onDoubleTap(motionEvent);
        }
    }
}
