package com.synera.cards.client.fragments;

import android.content.DialogInterface;

import com.synera.cards.client.models.CustomerProfile;

/**
 * LINE Pay button of the payment method dialog: buys the chosen credit package with LINE Pay.
 */
class NoCouponListener implements DialogInterface.OnClickListener {
    final CreditsBuyFragment owner;
    final CustomerProfile payment;

    NoCouponListener(CreditsBuyFragment owner, CustomerProfile payment) {
        this.owner = owner;
        this.payment = payment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.buyCredits(payment);
    }
}
