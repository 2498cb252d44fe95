/*
 * Refreshes OrderListFragment's cart badge from its cartCount field: a count of zero hides the
 * badge, and any other value is shown as text, so 3 shows "3".
 */
package com.synera.cards.client.fragments;

import android.view.View;

class CountBadgeRunnable implements Runnable {
    final OrderListFragment owner;

    @Override
    public void run() {
        if (owner.cartCount == 0) {
            owner.cartCountText.setVisibility(View.GONE);
        } else {
            owner.cartCountText.setVisibility(View.VISIBLE);
            owner.cartCountText.setText(Integer.toString(owner.cartCount));
        }
    }

    CountBadgeRunnable(OrderListFragment owner_) {
        owner = owner_;
    }

}
