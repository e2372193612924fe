/*
 * Lists a user's past actions, and each row shows the receiver name, type, date and a colored
 * status label. HistoryFragment supplies the first list and later calls updatingData to replace
 * its contents. Each bind hands the row's action to the holder's settingData, which fills the
 * views and remembers the action. Tapping a row passes that remembered action and the tapped view
 * back to the fragment's showHistoryItem.
 */
package com.ixleto.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.fragment.HistoryFragment;
import com.ixleto.model.UserActionList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<HistoryRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<UserActionList.UserAction> data;
    private HistoryFragment mParentFragment;

    public HistoryRecyclerViewAdapter(Context context, ArrayList<UserActionList.UserAction> data, HistoryFragment parentFragment) {
        this.context = context;
        mParentFragment = parentFragment;
        // The list is stored without copying, so the adapter and the caller share one list.
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.history_recycler_item, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    /**
     * Replaces the contents in place rather than swapping references. Because the constructor's
     * list is shared, clearing it also empties the caller's list. A null newData throws at addAll,
     * after the old contents are already gone. A null stored list is replaced by a new empty one
     * first.
     */
    public void updatingData(ArrayList<UserActionList.UserAction> newData) {
        if(data != null) {
            data.clear();
        } else {
            data = new ArrayList<UserActionList.UserAction>();
        }
        data.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        UserActionList.UserAction action = data.get(position);
        holder.settingData(action);
    }

    @Override
    public int getItemCount() {
        return (data != null) ? data.size() : 0;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView nameTextView, typeTextView, dateTextView, statusTextView;
        /**
         * The action last bound to this holder, which onClick uses. A recycled holder gets a new
         * value at each bind.
         */
        private UserActionList.UserAction mAction;

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void settingData(UserActionList.UserAction action) {
            String dateString = action.getCreated_at();
            String name = action.getReceiver_name();

            mAction = action;
            nameTextView.setText(name);

            // Negative extra spacing pulls the lines of a multi-line name closer together.
            nameTextView.setLineSpacing(-15, 1);
            // setTextDirection needs API 17; older versions keep the default direction.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                nameTextView.setTextDirection(View.TEXT_DIRECTION_RTL);

            String dateFormatOutput = "dd.MM.yy";
            // The input pattern is year-month-day followed by time. The output keeps only a
            // two-digit day, month and year separated by dots.
            String dateFormatInput = "yyyy-MM-dd hh:mm:ss";

            SimpleDateFormat formatter = new SimpleDateFormat(dateFormatInput);

            // If the date fails to parse, the stack trace is printed. The date, status and type
            // views then keep whatever an earlier row set, because all three are set inside this
            // try.
            try {
                Date d = formatter.parse(dateString);
                // getting date only
                formatter = new SimpleDateFormat(dateFormatOutput);
                String datetime = formatter.format(d);
                dateTextView.setText(datetime);

                // The value is used as a color resource id. It is resolved through ContextCompat
                // on API 23 and above, and through Resources on older versions.
                int statusColor = action.getStatusColor();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    statusTextView.setBackgroundColor(ContextCompat.getColor(context, statusColor));
                else
                    statusTextView.setBackgroundColor(context.getResources().getColor(statusColor));

                statusTextView.setText(action.getStatusText());
                typeTextView.setText(action.getTypeText());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public ViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.name_textview);
            typeTextView = (TextView) v.findViewById(R.id.type_textview);
            dateTextView = (TextView) v.findViewById(R.id.date);
            statusTextView = (TextView) v.findViewById(R.id.status);
            // The whole row is clickable and routes to onClick below.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            HistoryRecyclerViewAdapter.this.mParentFragment.showHistoryItem(mAction, v);
        }
    }
}
