/*
 * A double tap, or a call to zoomOnTap, toggles between 1x and 2.5x. Each toggle posts a lock or
 * unlock message on the default EventBus and notifies an optional CheckZoom listener. While
 * zoomed, one-finger drags set translation offsets, which are clamped so the scaled content keeps
 * covering the view. applyScaleAndTranslation copies the same scale and offsets to children 0 and
 * 1. All of this shares the scale, mode and offset fields, which the touch listener and the
 * double-tap handler both change.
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
 * This FrameLayout zooms its first two children on double tap
 * and lets them be dragged while zoomed.
 */
public class ZoomLayout extends FrameLayout {

    private static final String TAG = "ZoomLayout";
    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private enum Mode {
        NONE,
        DRAG,
        ZOOM
    }
    /**
     * False while at 1x and true while zoomed; it flips after each toggle.
     */
    private boolean scaled = false;
    private Mode mode = Mode.NONE;
    private float scale = 1.0f;
    private float lastScaleFactor = 0f;
    // Where the finger first  touches the screen
    private float startX = 0f;
    private float startY = 0f;
    // How much to translate the canvas
    private float dx = 0f;
    private float dy = 0f;
    private float dxParent = 0f;
    private float getDxParent = 0f;


    /**
     * Holds the offset at the end of the last drag, so the next drag continues from where the
     * content was left.
     */
    private float prevDx = 0f;
    private float prevDy = 0f;
    private GestureDetector mDoubleDetector;
     private CheckZoom checkZoom;

    public ZoomLayout(Context context) {
        super(context);
        init(context);
    }

    public ZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ZoomLayout(Context context,
                      AttributeSet attrs,
                      int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mDoubleDetector = new GestureDetector(getContext(),new DoubleTapListener());

        OnTouchListener onTouchListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Masking drops the pointer-index bits, so POINTER_DOWN and POINTER_UP match for
                // any finger.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Example: with prevDx 30, a touch at x=100 gives startX 70, so moving to
                        // x=120 yields dx 50 and the content keeps its earlier shift.
                        if (scale > MIN_ZOOM) {
                            mode = Mode.DRAG;
                            Log.d(TAG, "onTouch: ActionDown X" + event.getX() + " Y " + event.getY());
                            startX = event.getX() - prevDx;
                            startY = event.getY() - prevDy;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (mode == Mode.DRAG) {
                            Log.d(TAG, "onTouch: ActionMove onDrag X " + event.getX() + " Y " + event.getY());
                            Log.d(TAG, "onTouch: ActionMove onDrag STARTX " + startX + " STARTY " + startY);
                            dx = event.getX() - startX;
                            dy = event.getY() - startY;
                            Log.d(TAG, "onTouch: ActionMove onDrag DELTAX " + dx + " DELTAY " + dy);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // The final offset is saved as the base for the next drag.
                        mode = Mode.NONE;
                        prevDx = dx;
                        prevDy = dy;

                        Log.d(TAG, "MotionEvent.ACTION_UP prevDx" + prevDx + "  prevDy " + prevDy);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        // A second finger does not change scale here; ZOOM only makes the
                        // clamp-and-apply block below run.
                        mode = Mode.ZOOM;
                        break;

                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting one of two fingers sets DRAG whatever the scale is.
                        mode = Mode.DRAG;
                        break;
                }
                // Every event goes to the detector so it can recognise double taps and call
                // DoubleTapListener.
                mDoubleDetector.onTouchEvent(event);
                if ((mode == Mode.DRAG && scale >= MIN_ZOOM) || mode == Mode.ZOOM) {
                    // Asks the parent not to intercept the rest of the gesture, so a drag is not
                    // taken over as a swipe.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // The limit equals width*(scale-1)/2. Example: width 400 at scale 2.5 gives
                    // (400-160)/2*2.5 = 300, half the 600 px the child grows, so its edges never
                    // move inside the view. At scale 1 the limit is 0, which forces the offsets
                    // back to 0. Child 0's size bounds both children.
                    float maxDx = (child().getWidth() - (child().getWidth() / scale)) / 2 * scale;
                    float maxDy = (child().getHeight() - (child().getHeight() / scale)) / 2 * scale;
                    Log.d(TAG, "Mode.DRAG && scale >= MIN_ZOOM DELTAAAA Dy " + dy + " Dx " + dx );
                    dx = Math.min(Math.max(dx, -maxDx), maxDx);
                    dy = Math.min(Math.max(dy, -maxDy), maxDy);
                    Log.i(TAG, "Width: " + "  dy " + dy + ", dx " + dx);
                    Log.i(TAG, "Mode.DRAG && scale >= MIN_ZOOM MAXXXXXXX maxY " + maxDy + ", maxX " + maxDx);
                    applyScaleAndTranslation();

                }
                // Consuming every event keeps MOVE and UP events arriving at this listener.
                return true;
            }
        };
        setOnTouchListener(onTouchListener);
    }

    /**
     * Works like the double-tap handler, but also resets the current and saved offsets when
     * zooming out.
     */
    public void zoomOnTap(){
        if (!scaled) {
            scale = 2.5f;
            EventBus.getDefault().post(new MessageEvent("LOCK_VIEWPAGER"));
        } else {
            scale = 1.0f;
            // At normal scale the content is centred again, and a later drag starts from there.
            dx = dy = 0f;
            prevDx = prevDy = 0f;
            EventBus.getDefault().post(new MessageEvent("UNLOCK_VIEWPAGER"));
        }

        // Clamps the scale to MIN_ZOOM..MAX_ZOOM; both values set above already fall in that
        // range.
        scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
        applyScaleAndTranslation();
        if (checkZoom != null)
            checkZoom.inZoomed(!scaled);
        scaled = !scaled;
    }
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // The offsets are not reset here. When this runs from the touch listener in DRAG mode,
            // the clamp that follows (limit 0 at 1x) brings dx and dy back to 0.
            if (!scaled) {
                scale = 2.5f;
                EventBus.getDefault().post(new MessageEvent("LOCK_VIEWPAGER"));
            } else {
                scale = 1.0f;

                EventBus.getDefault().post(new MessageEvent("UNLOCK_VIEWPAGER"));
            }

            scale = Math.max(MIN_ZOOM, Math.min(scale, MAX_ZOOM));
            applyScaleAndTranslation();
            if (checkZoom != null)
            checkZoom.inZoomed(!scaled);
            scaled = !scaled;
            return super.onDoubleTap(e);
        }


    }
    /**
     * Both children get the same scale and offset so they move as one; scaling happens around each
     * view's pivot, which is its centre by default.
     */
    private void applyScaleAndTranslation() {
        Log.d(TAG, "applyScaleAndTranslation: dx " + dx + " dy " + dy);
        child().setScaleX(scale);
        child().setScaleY(scale);
        child().setTranslationX(dx);
        child().setTranslationY(dy);
        childRelative().setScaleX(scale);
        childRelative().setScaleY(scale);
        childRelative().setTranslationX(dx);
        childRelative().setTranslationY(dy);

    }

    // will be the child at 0 index in this Layout
    private View child() {
        return getChildAt(0);
    }

    /**
     * The layout needs at least two children, because every apply step touches index 1.
     */
    private View childRelative() {
        return getChildAt(1);
    }


    /**
     * Returns the current offset after clamping, in pixels relative to the unshifted position.
     */
    public float getDx() {
        return dx;
    }

    public float getDy() {
        return dy;
    }
    public void setCheckZoom ( CheckZoom checkZoom)
    {
        this.checkZoom = checkZoom;
    }

    /**
     * Receives true when content zooms in and false when it returns to 1x.
     */
    public interface CheckZoom
    {
        void inZoomed(Boolean zoomed);
    }
}
