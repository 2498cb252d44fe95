/*
 * Turns any button press on a dialog into a purchase: whichever button is pressed, the stored
 * profile is handed to the parent's buyCredits, so the which argument is ignored.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

import com.synera.cards.client.models.CustomerProfile;

class OrderDialogClickListener implements DialogInterface.OnClickListener {
    final CreditsBuyFragment parent;
    final CustomerProfile order;
    OrderDialogClickListener(CreditsBuyFragment parent, CustomerProfile order) {
        this.parent = parent;
        this.order = order;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.buyCredits(order);
    }
}
