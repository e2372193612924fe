/*
 * Draws a ten-segment progress bar. It inflates a layout, collects its ten segment views in
 * display order, and colours the first N segments with firstColor and the rest with secondColor. N
 * is the step-to-total ratio scaled to tenths and rounded. After inflation the bar starts with no
 * segments filled.
 */
package com.ixleto.custom;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixleto.R;

import java.util.ArrayList;

public class CustomProgress extends LinearLayout {

    /**
     * Holds the ten segments in display order; setProgress indexes it from 0 to 9, so the layout
     * must contain all ten views.
     */
    ArrayList<View> progressViews;
    int firstColor;
    int secondColor;
    int progress;

    public int getFirstColor() {
        return firstColor;
    }

    /**
     * A new colour shows only after the next setProgress call.
     */
    public void setFirstColor(int firstColor) {
        this.firstColor = firstColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    public void setSecondColor(int secondColor) {
        this.secondColor = secondColor;
    }

    public int getProgress() {
        return progress;
    }

    public CustomProgress(Context context) {
        super(context);
        initializeViews(context);
    }

    public CustomProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeViews(context);
    }

    public CustomProgress(Context context,
                          AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
        initializeViews(context);
    }


    private void initializeViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.progresslayout, this);
        firstColor = ContextCompat.getColor(context, R.color.orangeProgress);
        secondColor = ContextCompat.getColor(context, R.color.blueProgress);
        progressViews = new ArrayList<>();
        progressViews.add(findViewById(R.id.view1));
        progressViews.add(findViewById(R.id.view2));
        progressViews.add(findViewById(R.id.view3));
        progressViews.add(findViewById(R.id.view4));
        progressViews.add(findViewById(R.id.view5));
        progressViews.add(findViewById(R.id.view6));
        progressViews.add(findViewById(R.id.view7));
        progressViews.add(findViewById(R.id.view8));
        progressViews.add(findViewById(R.id.view9));
        progressViews.add(findViewById(R.id.view10));
    }

    /**
     * Starts the bar at zero, so every segment takes secondColor.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setProgress(0, 10);
    }


    /**
     * Example: step 3 of total 7 gives 3/7*10 = 4.29, which rounds to 4, so four segments get
     * firstColor and six get secondColor. A total of 0 fills all ten. A result outside 0..10 is
     * ignored and the previous state is kept; for example, 11 of 10 rounds to 11 and is rejected.
     */
    public void setProgress(int step, int total) {
        int progress;
        if (total != 0)
            progress = (int) Math.round((double) step / (double) total * 10);
        else
            progress = 10;
        if (progress < 0 || progress > 10)
            return;
        this.progress = progress;
        // Both loops together cover every index, so no segment keeps a colour from an earlier
        // call.
        for (int i = 0; i < progress; i++) {
            progressViews.get(i).setBackgroundColor(firstColor);
        }
        for (int i = progress; i < 10; i++) {
            progressViews.get(i).setBackgroundColor(secondColor);
        }
    }
}
