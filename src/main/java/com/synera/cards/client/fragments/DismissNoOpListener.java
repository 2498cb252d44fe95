/*
 * Dialog button listener that takes a fragment and ignores it; clicking runs no code.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class DismissNoOpListener implements DialogInterface.OnClickListener {
    DismissNoOpListener(CardPointFragment fragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
