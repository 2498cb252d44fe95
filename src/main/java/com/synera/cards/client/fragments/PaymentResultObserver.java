/*
 * Reacts to payment results delivered as a Bundle on the checkout view model's cart-reload data.
 * When "status" is true it shows a success dialog, and confirming that dialog returns RESULT_OK
 * with a payment_reload extra and closes the activity. Otherwise it shows the "msg" text in a
 * message dialog. For every non-null bundle, clearCouponSuccess is called right after the dialog
 * is shown, without waiting for the user to respond.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.utils.CardUtils;

class PaymentResultObserver implements Observer {
    final CheckoutFragment fragment;

    PaymentResultObserver(CheckoutFragment checkoutFragment) {
        this.fragment = checkoutFragment;
    }

    @Override
    public void onChanged(@Nullable Object bundle) {
        int error;
        String s;
        String transaction_id;
        Bundle b = (Bundle) bundle;
        if (b != null) {
            // A bundle without "status" reads as false and takes the failure path.
            boolean ok = b.getBoolean("status");
            s = b.getString("msg");
            transaction_id = b.getString("transaction_id");
            error = b.getInt("code");
            if (ok) {
                // The result and finish happen only when the user confirms the dialog, not when it
                // is shown.
                CardUtils.showDialogWithListener("Used credits successfully.", fragment.activity,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent result = new Intent();
                        result.putExtra("payment_reload", true);
                        fragment.activity.setResult(Activity.RESULT_OK, result);
                        fragment.activity.finish();
                    }
                });
            } else {
                CardUtils.showMessageDialog(s, fragment.activity);
            }

            // Runs for both success and failure, and before any dialog click.
            fragment.viewModel.clearCouponSuccess();
        }
    }
}
