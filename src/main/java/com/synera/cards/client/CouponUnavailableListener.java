package com.synera.cards.client;

import android.content.DialogInterface;

/**
 * OK of the used or expired coupon alert. The dialog closes and the coupon stays shown.
 */
class CouponUnavailableListener implements DialogInterface.OnClickListener {

    CouponUnavailableListener(CouponActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
