/*
 * Click listener that forwards any click, whatever view raised it, to
 * OrderDetailActivity.openCheckout.
 */
package com.synera.cards.client;

import android.view.View;

class OrderDetailClickListener implements View.OnClickListener {
    final OrderDetailActivity activity;

    OrderDetailClickListener(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.openCheckout();
    }
}
