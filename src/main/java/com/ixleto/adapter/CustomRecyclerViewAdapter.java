/*
 * Displays company logos as square cards and highlights one selected position. The owner sets the
 * card edge length with setCardView and the highlighted index with setSelectedObject.
 * onBindViewHolder applies both settings to each row and loads the logo URL with Glide. A change
 * to either setting shows only as rows are rebound.
 */
package com.ixleto.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.ixleto.R;
import com.ixleto.model.CompanyList;

import java.util.ArrayList;

public class CustomRecyclerViewAdapter extends RecyclerView.Adapter<CustomRecyclerViewAdapter.ViewHolder> {
    private Context context;
    private ArrayList<CompanyList.Company> data;
    /**
     * Index of the highlighted company. The value -1 matches no position, so no card is
     * highlighted at first.
     */
    private int selectedObject = -1;
    /**
     * setCardView keeps width and height equal; both stay 0 until it is called.
     */
    private int cardViewWidth;
    private int cardViewHeight;

    public CustomRecyclerViewAdapter(Context context, ArrayList<CompanyList.Company> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_recycler_view, null);
        ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both branches set a background, so a recycled holder never keeps the highlight from a
        // previous row.
        if (selectedObject == position)
            holder.border.setBackground(ContextCompat.getDrawable(context, R.drawable.company_cell_selected));
        else
            holder.border.setBackground(ContextCompat.getDrawable(context, R.drawable.company_cell));

        // Overwrites the card's layout size on every bind. For example, setCardView(200) makes
        // each card 200 by 200.
        ViewGroup.LayoutParams params = holder.cardView.getLayoutParams();
        params.width = cardViewWidth;
        params.height = cardViewHeight;
        holder.cardView.setLayoutParams(params);

        String logourl = data.get(position).getLogo();
        // Glide loads the logo URL asynchronously into this row's image view.
        Glide.with(context).load(logourl).into(holder.image);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return data == null ? 0 : data.size();
    }

    public void setCardView(int cardView) {
        this.cardViewWidth = cardView;
        this.cardViewHeight = cardView;
    }

    public void setSelectedObject(int selectedObject) {
        this.selectedObject = selectedObject;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        LinearLayout layer;
        CardView cardView;
        ImageView image;
        View border;

        public ViewHolder(View v) {
            super(v);

            layer = (LinearLayout) v.findViewById(R.id.item_image_layer);
            cardView = (CardView) v.findViewById(R.id.item_card_view);
            image = (ImageView) v.findViewById(R.id.item_image);
            border = v.findViewById(R.id.border);
        }

        @Override
        public void onClick(View v) {
            border.setBackground(ContextCompat.getDrawable(context, R.drawable.company_cell_selected));
        }
    }
}
