/*
 * Clears the owning CreditsActivity's confirming flag whenever the dialog this listener is
 * attached to is dismissed.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CreditsDismissHandler implements DialogInterface.OnDismissListener {
    final CreditsActivity creditsActivity;

    CreditsDismissHandler(CreditsActivity creditsActivity) {
        this.creditsActivity = creditsActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        creditsActivity.confirming = false;

    }
}
