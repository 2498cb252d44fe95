/*
 * Finishes the coupon activity on any button of its dialog; which button was pressed makes no
 * difference.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CouponFinishListener implements DialogInterface.OnClickListener {
	
	final CouponActivity activity;

	CouponFinishListener(CouponActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	activity.finish();
    }
	
}
