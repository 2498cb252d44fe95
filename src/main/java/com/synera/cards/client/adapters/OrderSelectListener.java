/*
 * Click handler for an order row that moves the adapter's single selection to the tapped view and
 * tells the activity which order was picked. The view's tag must hold an Integer that is its
 * position in the adapter's orders list.
 */
package com.synera.cards.client.adapters;

import android.view.View;

import com.synera.cards.client.LongTryActivity;
import com.synera.cards.client.models.Order;

class OrderSelectListener implements View.OnClickListener {
    final ProductViewHolder holder;

    OrderSelectListener(ProductViewHolder holder, ProductAdapter adapter) {
        this.holder = holder;
    }

    public void onClick(View v) {
        holder.adapter.selectedPosition = ((Integer) v.getTag()).intValue();
        if (holder.adapter.selectedView != null) {
            // Clears the old view first, so at most one view shows as selected.
            holder.adapter.selectedView.setSelected(false);
        }
        holder.adapter.selectedView = v;
        v.setSelected(true);
        if (holder.adapter.activity != null) {
            this.holder.adapter.activity
                    .showOrderAt((Order) this.holder.adapter.orders.get(this.holder.adapter.selectedPosition), this.holder.adapter.selectedPosition);
        }
    }
}
