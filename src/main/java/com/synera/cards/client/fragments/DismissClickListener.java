/*
 * Dialog button listener whose click runs no code; the fragment argument is not kept.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    DismissClickListener(CardPointFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
