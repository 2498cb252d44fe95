/*
 * Handles the result bundle of a credit payment for ReviewCheckoutFragment. A true status shows a
 * success dialog whose button closes the activity with RESULT_OK; otherwise the bundle's msg is
 * shown in a plain message dialog. A null value is ignored, and after either outcome the view
 * model's coupon success is cleared.
 */
package com.synera.cards.client.fragments;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.utils.CardUtils;

class CreditsObserver implements Observer {
    final ReviewCheckoutFragment host;

    CreditsObserver(ReviewCheckoutFragment host) {this.host = host;}

    @Override
    public void onChanged(@Nullable Object o) {
        Bundle result = (Bundle)o;
        if (result != null) {
            boolean status = result.getBoolean("status");
            String msg = result.getString("msg");
            String token = result.getString("transaction_id");
            int code = result.getInt("code");
            if (status) {
                CardUtils.showDialogWithListener("Used credits successfully.", host.activity, new CloseActivityClickListener(this));
            } else {
                CardUtils.showMessageDialog(msg, host.activity);
            }
            host.viewModel.clearCouponSuccess();
        }
    }
}
