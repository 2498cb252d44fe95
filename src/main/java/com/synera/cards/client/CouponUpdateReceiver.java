/*
 * Refreshes the coupon screen on the "updatecoupon" broadcast by reloading its details, showing
 * them, and then fetching the card.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CouponUpdateReceiver extends BroadcastReceiver {

    final CouponActivity activity;

    CouponUpdateReceiver(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored. getAction() must not be null here.
        if (intent.getAction().contentEquals("updatecoupon")) {
            activity.loadCouponDetails();
            activity.showCouponInfo();

            activity.fetchCard(0L, true);
        }
    }
}
