/*
 * Lists payment records, and each row shows the package name, invoice id, price with a fixed
 * suffix, and a reformatted date. PaymentHistoryFragment supplies the first records, and the
 * adapter copies them into its own list. updatingData later replaces that list's contents and
 * redraws every row. Each bind passes the record to the holder's settingData, which fills the four
 * text views.
 */
package com.ixleto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixleto.R;
import com.ixleto.fragment.PaymentHistoryFragment;
import com.ixleto.model.PaymentHistoryList;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.ViewHolder> {
    private Context mContext;
    private ArrayList<PaymentHistoryList.PaymentHistory> mData;
    private PaymentHistoryFragment mParentFragment;

    public PaymentHistoryAdapter(Context context, ArrayList<PaymentHistoryList.PaymentHistory> data, PaymentHistoryFragment parentFragment) {
        mContext = context;
        // Copying means later changes to the caller's list do not reach the adapter. A null list
        // here throws during construction.
        mData = new ArrayList<PaymentHistoryList.PaymentHistory>(data);
        mParentFragment = parentFragment;
    }

    /**
     * Clears and refills the adapter's own copy and leaves the list passed in untouched. newData
     * must not be null, or addAll throws after the old rows are already cleared.
     */
    public void updatingData(ArrayList<PaymentHistoryList.PaymentHistory> newData) {
        mData.clear();
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.payment_history_item, null);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PaymentHistoryList.PaymentHistory payment = mData.get(position);
        holder.settingData(payment);
    }

    @Override
    public int getItemCount() {
        // mData is always set by the constructor, so the null branch only guards the count.
        return mData != null ? mData.size() : 0;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView nameTextView, priceTextView, dateTextView, invoiceIdTextView;
        private PaymentHistoryList.PaymentHistory mPaymentHistory;

        public void settingData(PaymentHistoryList.PaymentHistory paymentHistory) {
            String dateString = paymentHistory.getDate();
            String name = paymentHistory.getPackage_name();
            String invoiceId = paymentHistory.getInvoice_id();
            String price = paymentHistory.getPrice();
            // Appends a space and a fixed suffix to the price string exactly as received, with no
            // number formatting. For example, "50" becomes "50 " followed by the suffix.
            price += " \u05e9\u05f4\u05d7";

            mPaymentHistory = paymentHistory;
            nameTextView.setText(name);
            invoiceIdTextView.setText(invoiceId);
            priceTextView.setText(price);

            String dateFormatOutput = "dd.MM.yy";
            String dateFormatOutput2 = "d.MM.yy";
            // Input timestamps are year-month-day followed by time. Both output patterns keep only
            // the date, and they differ only in whether the day is padded to two digits.
            String dateFormatInput = "yyyy-MM-dd hh:mm:ss";

            SimpleDateFormat formatter = new SimpleDateFormat(dateFormatInput);

            try {
                // Chooses the unpadded-day pattern when d.getDay() is below 10 and the padded
                // pattern otherwise.
                Date d = formatter.parse(dateString);
                // getting date only
                if (d.getDay() < 10)
                    formatter = new SimpleDateFormat(dateFormatOutput2);
                else
                    formatter = new SimpleDateFormat(dateFormatOutput);
                String datetime = formatter.format(d);
                dateTextView.setText(datetime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        public ViewHolder(View v) {
            super(v);
            nameTextView = (TextView) v.findViewById(R.id.name_textview);
            priceTextView = (TextView) v.findViewById(R.id.price_textview);
            dateTextView = (TextView) v.findViewById(R.id.date);
            invoiceIdTextView = (TextView) v.findViewById(R.id.invoice_id_textview);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
