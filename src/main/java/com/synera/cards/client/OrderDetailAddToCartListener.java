/*
 * Click listener that, only when the shown order can be bought and an order listener is set,
 * reports the order through onOrderChanged and then refreshes the activity's view.
 */
package com.synera.cards.client;

import android.view.View;

class OrderDetailAddToCartListener implements View.OnClickListener {

    private final OrderDetailActivity activity;

    OrderDetailAddToCartListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.order.canBuy) {
            if (activity.orderListener != null) {
                activity.orderListener.onOrderChanged(activity.order);
                activity.updateView();
            }

        }
    }
}
