/*
 * Dialog button listener that sends a payment SMS request for one card through CardRepository at
 * ServerUrls.baseUrl and reports the outcome to the given SubscribeListener. It uses the Context
 * passed in at construction rather than reading it from the fragment, and the fragment parameter
 * is not stored.
 */
package com.synera.cards.client.fragments;

import android.content.Context;
import android.content.DialogInterface;

import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

class PaymentClickListener implements DialogInterface.OnClickListener {
    String cardId;
    String cdId;
    String unit;
    String name;
    SubscribeListener helper;
    Context context;

    public PaymentClickListener(OnlineCardFragment onlineCardFragment, Context context, String cardId, String cdId, String unit, String name, SubscribeListener helper) {
        this.cardId = cardId;
        this.cdId = cdId;
        this.unit = unit;
        this.name = name;
        this.helper = helper;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Name is passed before unit, in the order sendPaymentSms takes them.
        new CardRepository(context, ServerUrls.baseUrl).sendPaymentSms(helper, cardId, cdId, name, unit);
    }
}
