/*
 * Negative-button listener for the payment-method chooser in CreditsBuyFragment; a click hands the
 * captured CustomerProfile to the fragment's payByCard.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

import com.synera.cards.client.models.CustomerProfile;

class CreditCardClickListener implements DialogInterface.OnClickListener {
    final CreditsBuyFragment owner;
    final CustomerProfile payment;

    CreditCardClickListener(CreditsBuyFragment owner, CustomerProfile payment) {
        this.owner = owner;
        this.payment = payment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.payByCard(payment);
    }
}
