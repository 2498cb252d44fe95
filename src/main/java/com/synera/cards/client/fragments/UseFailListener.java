package com.synera.cards.client.fragments;

import android.content.DialogInterface;

/**
 * Cancel of the payment method dialog: nothing is bought.
 */
class UseFailListener implements DialogInterface.OnCancelListener {
    UseFailListener(CreditsBuyFragment creditsBuyFragment) {
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }
}
