/*
 * Opens CardHomeActivity for the card chosen in a dialog, on tab 9, as a screen that leaves no
 * entry in the back stack.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.content.Intent;

class CardHomeClickListener implements DialogInterface.OnClickListener{
	final MycardsActivity activity;
	String cardId;
	
	public CardHomeClickListener(MycardsActivity activity, String cardId) {
		this.activity = activity;
		this.cardId = cardId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(activity.context, CardHomeActivity.class);
		// ORs NO_HISTORY into the intent's existing flags, so the screen is dropped once the user
		// moves away from it.
		i.setFlags(i.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
		i.putExtra("card_id", cardId);
		i.putExtra("tab_id", 9);
		activity.startActivity(i);
	}
	
}
