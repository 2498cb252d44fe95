package com.synera.cards.client;

import android.view.View;

/**
 * Reconnect button of the coupon screen: fetches the card's coupons again from the start.
 */
class ReconnectListener implements View.OnClickListener {
    final CouponActivity activity;

    ReconnectListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.fetchCard(0, false);
    }
}
