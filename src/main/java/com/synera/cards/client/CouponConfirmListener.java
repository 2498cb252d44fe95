/*
 * Handles the confirm dialog for a coupon. Mode 0 redeems by card, coupon and feed ids, and any
 * other mode redeems by the given code. Either task runs through the activity's task fragment,
 * with the activity's context as its callback.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.os.Bundle;

import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.tasks.UseCouponNoQrTask;
import com.synera.cards.client.tasks.UseCouponTask;

class CouponConfirmListener implements DialogInterface.OnClickListener {
	
	final CouponActivity activity;
	final int mode;
	final String code;

	CouponConfirmListener(CouponActivity activity, int mode, String code) {
		this.activity = activity;
		this.mode = mode;
		this.code = code;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Only the positive and negative buttons are handled; any other value does nothing.
		switch(which) {
		case DialogInterface.BUTTON_POSITIVE:
			if(mode==0) {
				Bundle params = new Bundle();
				params.putString("card_id", activity.cardId);
				params.putString("coupon_id", activity.sourceId);
				params.putString("feed_id", activity.feedId);
				
				// The cast requires activity.context to implement TaskCallback; if it does not,
				// the cast throws here.
				UseCouponNoQrTask task = new UseCouponNoQrTask(activity.context, (TaskCallback) activity.context);
				
				if(activity.taskFragment!=null) {
					// verifying is set only when a fragment exists to run the task; with no
					// fragment nothing runs and the flag is unchanged.
					activity.verifying = true;
					activity.taskFragment.execute(params, task);
				}
			} else {
				Bundle params = new Bundle();
				params.putString("code", code);
				
				// In code mode feed_id is optional and left out of the bundle when null.
				if(activity.feedId!=null) {
					params.putString("feed_id", activity.feedId);
				}
				
				UseCouponTask task = new UseCouponTask(activity.context, (TaskCallback) activity.context);
				
				if(activity.taskFragment!=null) {
					activity.verifying = true;
					activity.taskFragment.execute(params, task);
				}
			}
			
			// Clears the data on the activity's stored intent in both modes, whether or not a task
			// was started.
			activity.intent.setData(null);
			
			break;
		case DialogInterface.BUTTON_NEGATIVE:
			boolean shown = activity.pendingRetry;
			
			break;
		}
	}

}
