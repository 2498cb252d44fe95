package com.synera.cards.client;

import android.view.View;

/**
 * Use button of coupons that are used without a QR code: asks to confirm the use in mode 0.
 */
class CouponRedeemListener implements View.OnClickListener {
    final CouponActivity activity;

    CouponRedeemListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.confirmUse(null, 0);
    }
}
