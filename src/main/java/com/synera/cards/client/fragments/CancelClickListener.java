/*
 * Negative-button listener for the LINE Pay install dialog; clicking it runs no code.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(CreditsBuyFragment creditsBuyFragment) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
