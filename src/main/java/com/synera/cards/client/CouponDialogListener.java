/*
 * Dialog button handler that asks the coupon screen to confirm and then closes the dialog,
 * whatever button was pressed.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CouponDialogListener implements DialogInterface.OnClickListener {
    final CouponActivity activity;

    CouponDialogListener(CouponActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.onConfirm();
        dialog.dismiss();
    }
}
