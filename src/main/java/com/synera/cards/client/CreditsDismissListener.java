/*
 * Resets CreditsActivity's confirming flag to false on dismissal of its dialog, with the same
 * behavior as CreditsDismissHandler.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CreditsDismissListener implements DialogInterface.OnDismissListener {
    final CreditsActivity creditsActivity;

    CreditsDismissListener(CreditsActivity creditsActivity) {
        this.creditsActivity = creditsActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        creditsActivity.confirming = false;

    }
}
