/*
 * Shows a list of TokenInfo entries as order rows with an icon, a title, a time and a coloured
 * status. onCreateViewHolder inflates item_order into an OrderViewHolder. onBindViewHolder fills
 * it from the entry at that position and binds the OrderActionListener together with that entry's
 * order id. setOrders replaces the whole list and redraws every row.
 */
package com.synera.cards.client.adapters;

import helpers.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.models.TokenInfo;
import com.synera.cards.megold.R;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;
    /**
     * A raw list. Every element must be a TokenInfo, or the cast in onBindViewHolder fails.
     */
    private List orders;
    private OrderActionListener listener;

    public OrderAdapter(Context context, List orders, OrderActionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        // The constructor uses the same path as later updates, including the full refresh.
        setOrders(orders);
    }

    public void setOrders(List orders) {
        this.orders = orders;
        // Replaces the list reference without copying it, then redraws all rows because no
        // item-level change is known.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows zero rows.
        return orders != null ? orders.size() : 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderViewHolder orderHolder = (OrderViewHolder) holder;
        TokenInfo token = (TokenInfo) orders.get(position);
        orderHolder.setTitle(StringUtils.newBuilder("Order ID: ").append(token.orderId).toString());
        orderHolder.setTime(token.updateDate);
        orderHolder.setStatus(token.statusName, token.status);
        orderHolder.loadIcon(token.image);
        // Binding the id on each bind keeps a recycled holder from reporting the order it showed
        // before.
        orderHolder.bindListener(listener, token.orderId);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_order, parent, false);
        OrderViewHolder holder = new OrderViewHolder(this, v);
        return holder;
    }
}
