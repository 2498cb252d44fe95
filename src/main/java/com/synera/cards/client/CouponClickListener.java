package com.synera.cards.client;

import android.view.View;

/**
 * Use button of coupons that are used by scanning the shop's QR code.
 */
class CouponClickListener implements View.OnClickListener {
    final CouponActivity activity;

    CouponClickListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openScanner();
    }
}
