/*
 * Shows a horizontal set of product images for Order entries and tracks which one is selected.
 * onCreateViewHolder inflates item_longtong into a ProductViewHolder that shares this adapter's
 * context. onBindViewHolder passes each Order and its position to bind. selectedPosition and
 * selectedView are read and updated by ProductViewHolder.bind, which marks the row at
 * selectedPosition as selected.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.LongTryActivity;
import com.synera.cards.client.models.Order;
import com.synera.cards.megold.R;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter {
    List orders;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Position of the selected product. It starts at the position given to the constructor.
     */
    int selectedPosition = 0;
    /**
     * The item view currently marked selected, or null when that position is not on screen.
     */
    View selectedView = null;
    LongTryActivity activity;

    public ProductAdapter(Context context, List orders, int position, LongTryActivity activity) {
        this.orders = orders;
        this.inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.selectedPosition = position;
        this.activity = activity;
    }


    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ProductViewHolder card = (ProductViewHolder) holder;
        card.bind((Order) orders.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_longtong, parent, false);
        ProductViewHolder holder = new ProductViewHolder(this, context, v);
        return holder;
    }
}
