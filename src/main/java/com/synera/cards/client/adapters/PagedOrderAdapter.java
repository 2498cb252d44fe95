/*
 * Shows a paged list of orders in a RecyclerView through compact card holders, and diffs pages
 * with the Order item callback. Each bound row gets the order image, the name with HTML markup
 * turned into plain text, a formatted price and, when there is one, a pre-discount price in the
 * order's currency.
 */
package com.synera.cards.client.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.listeners.OrderListener;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

public class PagedOrderAdapter extends PagedListAdapter {
    @LayoutRes
    private int layoutResId = R.layout.item_orders_ng;
    private LayoutInflater inflater;
    private OrderListener config;

    int selectedPosition;

    public Context context;

    public PagedOrderAdapter(Context context, OrderListener config) {
        super(Order.itemCallback);
        this.context = context;
        this.config = config;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns CompactCardViewHolder, so this cast holds.
        bindOrder((CompactCardViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout id is read when each holder is created, so setLayoutRes affects only holders
        // created after the call.
        return new CompactCardViewHolder(this, context, inflater.inflate(layoutResId, parent, false), config);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id moves to another order when rows are inserted or removed.
        return position;
    }

    public void bindOrder(CompactCardViewHolder viewHolder, int position) {
        Order order = (Order)getItem(position);
        // getItem returns null for a placeholder row whose page has not loaded yet. Such a holder
        // keeps whatever it showed last.
        if (order != null) {
            viewHolder.loadImage(order.imageUrl);

            // Html.fromHtml resolves tags and entities, so for example "A &amp; B" becomes "A &
            // B".
            String titleTxt = Html.fromHtml(order.name).toString();
            viewHolder.name.setText(titleTxt);
            viewHolder.setOrder(position, order);

            float cost = order.unitPrice;
            float discount = order.priceBeforeDiscount;
            String label = order.currency;

            // A negative unit price blanks the price text, while zero still prints as a formatted
            // price.
            if (cost < 0) {
                viewHolder.price.setText("");
            } else {
                viewHolder.price.setText(CardUtils.formatPrice(viewHolder.adapter.context, cost, label));
            }

            // priceBeforeDiscount shows only when positive. INVISIBLE keeps its space in the layout.
            if (discount > 0) {
                viewHolder.discountPrice.setVisibility(View.VISIBLE);
                viewHolder.discountPrice.setText(CardUtils.formatPrice(viewHolder.adapter.context, discount, label));
            } else {
                viewHolder.discountPrice.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setLayoutRes(@LayoutRes int layout) {
        layoutResId = layout;
    }
}
