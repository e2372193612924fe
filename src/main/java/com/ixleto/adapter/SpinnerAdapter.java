package com.ixleto.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * A spinner adapter over the caller's own list, whose item 0 is a placeholder label. The closed
 * spinner shows the placeholder grey until a real item is chosen.
 */
public class SpinnerAdapter extends ArrayAdapter<String> {

    private int selectedPosition;

    public SpinnerAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    /**
     * Records the chosen position (0 for the placeholder) and refreshes the views.
     */
    public void notifyDataSetChanged(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(selectedPosition == 0 ? Color.GRAY : Color.BLACK);
        }
        return view;
    }
}
