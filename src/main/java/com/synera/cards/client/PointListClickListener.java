/*
 * Opens the PointList screen for the card id given at construction, whichever dialog button is
 * pressed.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.content.Intent;

import com.synera.cards.client.newhome.PointList;

class PointListClickListener implements DialogInterface.OnClickListener {
	
	final MycardsActivity activity;
	private String cardId;
	
	PointListClickListener(MycardsActivity activity, String cardId) {
		this.activity = activity;
		this.cardId = cardId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(activity.context, PointList.class);
		// The id reaches PointList as the card_id extra, passed on exactly as it was given.
		i.putExtra("card_id", cardId);
		
		activity.startActivity(i);
	}
	
}
