/*
 * Feeds Order items from a paged list into card rows. onCreateViewHolder inflates item_card and
 * builds a CardViewHolder that shares this adapter's context and listener. onBindViewHolder hands
 * off to bindItem, which fills the holder's image, texts and price views and stores the order that
 * the holder's clicks report. The superclass compares pages using Order.itemCallback.
 * CardViewHolder's constructor writes the imageScale field and its loadImage reads it.
 */
package com.synera.cards.client.adapters;

import helpers.StringUtils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.listeners.OrderListener;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

public class CardAdapter extends PagedListAdapter {
    /**
     * Density-based value used as the last segment of image URLs. Each CardViewHolder constructor
     * writes it, so all holders share one value.
     */
    int imageScale;
    public Context context;
    private LayoutInflater inflater;

    private OrderListener listener;

    public CardAdapter( Context context,OrderListener listener) {
        // Order.itemCallback tells the paged list which items changed between pages, so only
        // changed rows are rebound.
        super(Order.itemCallback);
        this.context = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates CardViewHolder instances.
        bindItem((CardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_card, parent, false);
        return new CardViewHolder(this, context, view, listener);
    }

    @Override
    public long getItemId(int position) {
        // The adapter position doubles as the stable id.
        return position;
    }


    public void bindItem(CardViewHolder holder, int position){
        // getItem can return null for a position whose page is not loaded yet. In that case the
        // holder is left as it was.
        Order order = (Order) getItem(position);
        if(order != null){
            holder.loadImage(order.imageUrl);
            StringUtils.setText(order.name, (holder.name));
            // Stored so that a tap on this holder reports the order it currently shows.
            holder.order = order;
            StringUtils.setText(order.detail, (holder.detail));
            float price =  order.unitPrice;
            float discountPrice =  order.priceBeforeDiscount;
            String currency = order.currency;

            // A negative unit price blanks both price texts but leaves the visibility logic below
            // unchanged.
            if(price < 0) {
                holder.price.setText("");
                holder.priceNoDiscount.setText("");
            }
            else {
                holder.price.setText(CardUtils.formatPrice(holder.adapter.context, price, currency));
                holder.priceNoDiscount.setText(CardUtils.formatPrice(holder.adapter.context, price, currency));
            }
            // Example: unitPrice 8 and priceBeforeDiscount 10 show "8" in price and a
            // struck-through "10" in discountPrice, with priceNoDiscount hidden. A
            // priceBeforeDiscount of 0 or less shows only priceNoDiscount.
            if (discountPrice > 0) {
                holder.discountPrice.setVisibility(View.VISIBLE);
                holder.price.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden price's space, so the row layout
                // does not shift between discounted and plain items.
                holder.priceNoDiscount.setVisibility(View.INVISIBLE);
                holder.discountPrice.setText(CardUtils.formatPrice(holder.adapter.context, discountPrice, currency));
            }else{
                holder.discountPrice.setVisibility(View.INVISIBLE);
                holder.price.setVisibility(View.INVISIBLE);
                holder.priceNoDiscount.setVisibility(View.VISIBLE);
            }
            boolean canTry = order.canTry;
            boolean canBuy = order.canBuy;
            if (canTry) {
                holder.tryView.setVisibility(View.VISIBLE);
                holder.tryButton.setText("Try");
            }else{
                // GONE removes the try area from the layout entirely, unlike the price views.
                holder.tryView.setVisibility(View.GONE);
            }

        }

    }

}
