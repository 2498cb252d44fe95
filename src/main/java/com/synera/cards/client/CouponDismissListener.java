/*
 * Closes the coupon screen on any button of its dialog; the dialog and button arguments are not
 * read.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CouponDismissListener implements DialogInterface.OnClickListener {
	
	final CouponActivity activity;

	CouponDismissListener(CouponActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }

}
