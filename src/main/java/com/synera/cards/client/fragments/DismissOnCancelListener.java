/*
 * Dismisses a dialog when it is cancelled; the fragment passed to the constructor is neither
 * stored nor used.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    DismissOnCancelListener(CreditsBuyFragment fragment) {

    }
    @Override
    public void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
