/*
 * Dialog button handler that, when pressed, sends a payment SMS request through a CardRepository
 * built for the base server URL, passing four strings captured when the listener was created.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

class InformationShareListener implements
		android.content.DialogInterface.OnClickListener {
	final InformationActivity activity;
	/**
	 * The four texts are passed to sendPaymentSms unchanged and in this order.
	 */
	final String text1;
	final String text2;
	final String text3;
	final String text4;

	InformationShareListener(InformationActivity activity, String text1, String text2, String text3, String text4) {
		this.activity = activity;
		this.text1 = text1;
		this.text2 = text2;
		this.text3 = text3;
		this.text4 = text4;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// activity.context must implement SubscribeListener, or this cast throws ClassCastException.
		new CardRepository(activity.context, ServerUrls.baseUrl)
				.sendPaymentSms((SubscribeListener) activity.context, text1, text2, text3, text4);
	}
}
