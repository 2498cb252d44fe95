/*
 * Forwards any click on its dialog button to the activity's onDialogConfirmed, whichever dialog
 * and button were used.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CardHomeDialogListener implements DialogInterface.OnClickListener {
    final CardHomeActivity activity;

    CardHomeDialogListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        activity.onDialogConfirmed();

    }
}
