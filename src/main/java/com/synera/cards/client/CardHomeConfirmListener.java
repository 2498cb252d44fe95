/*
 * Sends a payment SMS through a CardRepository when the dialog button is clicked, using the
 * activity's context and the base server URL. Fields first to fourth hold the first to fourth
 * constructor arguments, whatever the parameter names say, and are passed in that order. The
 * context is cast to SubscribeListener, so it must implement it.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

class CardHomeConfirmListener implements DialogInterface.OnClickListener {
    final CardHomeActivity activity;
    final String first;
    final String second;
    final String third;
    final String fourth;

    CardHomeConfirmListener(CardHomeActivity activity, String fourth, String third, String second, String first) {
        this.activity = activity;
        this.first = fourth;
        this.second = third;
        this.third = second;
        this.fourth = first;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        CardRepository repo = new CardRepository(activity.context, ServerUrls.baseUrl);
        repo.sendPaymentSms(((SubscribeListener) activity.context), first,second,third,fourth);
    }
}
