package com.synera.cards.client;

import android.content.DialogInterface;
import android.content.Intent;

import com.synera.cards.client.newhome.PointList;

/**
 * Dialog button that opens PointList for the card that just got points from a ticket.
 */
class CouponPointListClickListener implements DialogInterface.OnClickListener {

	final CouponActivity activity;
	private String cardId;

	CouponPointListClickListener(CouponActivity activity, String cardId) {
		this.activity = activity;
		this.cardId = cardId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(activity.context, PointList.class);
		i.putExtra("card_id", cardId);

		activity.startActivity(i);
	}

}
