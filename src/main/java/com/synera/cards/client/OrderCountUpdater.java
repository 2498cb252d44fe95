/*
 * Runnable that syncs the cart badge view with OrderDetailActivity's cartCount: zero hides the
 * view with GONE, and any other value shows it with the count as text.
 */
package com.synera.cards.client;

import android.view.View;

class OrderCountUpdater implements Runnable {
    final OrderDetailActivity activity;

    OrderCountUpdater(OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (this.activity.cartCount == 0) {
            this.activity.cartCountView.setVisibility(View.GONE);
        } else {
            this.activity.cartCountView.setVisibility(View.VISIBLE);
            this.activity.cartCountView.setText(Integer.toString(this.activity.cartCount));
        }
    }
}
