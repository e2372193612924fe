package com.ixleto.agentsend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.TestSupport;
import com.ixleto.custom.FloatLabel;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/**
 * What a user does on the agent screens (taps, typing, spinner picks, a finger stroke, a mark)
 * and what the screen shows (the screen in the container, field errors, dialogs, page images).
 */
final class Ui {

    private Ui() {
    }

    static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((FloatLabel) activity.findViewById(id)).getEditText().setText(text);
    }

    /** Picks an entry once the spinner has it, as its drop-down list does. */
    static void pick(Activity activity, int spinnerId, int position) {
        Spinner spinner = (Spinner) activity.findViewById(spinnerId);
        TestSupport.waitFor("entry " + position + " of " + activity.getResources().getResourceEntryName(spinnerId),
                () -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > position);
        // The two-argument form, so that Robolectric adds no callback of its own to the real one.
        spinner.setSelection(position, false);
        settle();
    }

    /** Lets the screen run for half a second, as before a user's next step. */
    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger put down at (x, y), moved by (dx, dy) and lifted. */
    static void stroke(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x + dx * i / 5, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        idle();
    }

    /** A tap on the middle of a child view, given to its parent as a finger's. */
    static void touch(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** In the marking screen: swipes to the page, and in signature mode places one mark on it. */
    static void mark(Activity marks, ViewPager pages, int page) {
        pages.setCurrentItem(page, false);
        settle();
        marks.findViewById(R.id.zoom_button).performClick();
        marks.findViewById(R.id.add_photo_button).performClick();
        marks.findViewById(R.id.zoom_button).performClick();
        settle();
    }

    static Fragment screen(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The error a card sets on a field: its text turns red. */
    static boolean showsError(Activity activity, int id) {
        FloatLabel field = (FloatLabel) activity.findViewById(id);
        return field.getEditText().getCurrentTextColor() == ContextCompat.getColor(activity, R.color.colorRed);
    }

    /** Waits until each page the pager holds shows its image. */
    static void waitForImages(ViewGroup pager) {
        TestSupport.waitFor("the pages' images", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (firstImage(pager.getChildAt(i)).getDrawable() == null) return false;
            }
            return pager.getChildCount() > 0;
        });
    }

    private static ImageView firstImage(View view) {
        if (view instanceof ImageView) return (ImageView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ImageView image = firstImage(((ViewGroup) view).getChildAt(i));
            if (image != null) return image;
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog, while it shows. */
    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Whether the latest dialog shows, with the text somewhere in it. */
    static boolean dialogShows(int text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && dialogShows(dialog, dialog.getContext().getString(text));
    }

    static boolean dialogShows(Dialog dialog, String text) {
        return hasText(dialog.getWindow().getDecorView(), text);
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Whether a "please wait" dialog is up. */
    static boolean waiting() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog && dialog.isShowing()) return true;
        }
        return false;
    }
}
