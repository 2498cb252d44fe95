/*
 * Broadcast receiver that finishes the camera activity when it gets the "finishlongtong" action,
 * matched exactly; other actions are ignored.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LongCameraFinishReceiver extends BroadcastReceiver {
	final LongCameraLegacyActivity activity;

	LongCameraFinishReceiver(LongCameraLegacyActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().contentEquals("finishlongtong")) {
			activity.finish();
		}
	}
}
