package com.synera.cards.client.fragments;

import android.content.DialogInterface;

/**
 * The fragment argument is ignored. Any button only dismisses the dialog.
 */
class DismissClickListener2 implements DialogInterface.OnClickListener {
    DismissClickListener2(CardHomeFragment myCardsFragment) {
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
