package com.synera.cards.client;

import android.content.DialogInterface;

/**
 * OK of a failed private-card subscription: closes the coupon screen the link opened.
 */
class CancelDialogListener implements DialogInterface.OnClickListener {
    final CouponActivity activity;

    CancelDialogListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
