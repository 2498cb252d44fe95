/*
 * Dialog button handler that only dismisses its dialog; the CardHomeFragment it receives is
 * neither stored nor used.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class MenuUnavailableDismissListener implements DialogInterface.OnClickListener {
    MenuUnavailableDismissListener(CardHomeFragment myCardsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
