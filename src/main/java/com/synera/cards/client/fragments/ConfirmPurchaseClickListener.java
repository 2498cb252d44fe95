/*
 * Confirm-button listener that starts a payment SMS request for one card through CardRepository at
 * the ServerUrls.baseUrl server. The constructor captures the owning fragment, the
 * SubscribeListener that will receive the outcome, and the card id, cdId, unit and name to send.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

class ConfirmPurchaseClickListener implements DialogInterface.OnClickListener {
    final OnlineCardFragment owner;
    SubscribeListener purchaseTask;
    String cardId;
    String cdId;
    String unit;
    String name;

    public ConfirmPurchaseClickListener(OnlineCardFragment onlineCardFragment, SubscribeListener task, String cardId, String cdId, String unit, String name) {
        owner = onlineCardFragment;
        purchaseTask = task;
        this.cardId = cardId;
        this.cdId = cdId;
        this.unit = unit;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The context comes from the owner's activity at click time, not at construction; name is
        // passed before unit, in the order sendPaymentSms takes them.
        new CardRepository(owner.getActivity(), ServerUrls.baseUrl).sendPaymentSms(purchaseTask, cardId, cdId, name, unit);
    }
}
