/*
 * Broadcast receiver that closes the information activity when the received action exactly matches
 * that activity's closeAction; any other action is ignored.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class InformationActionReceiver extends BroadcastReceiver {
	final InformationActivity activity;

	InformationActionReceiver(InformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().contentEquals(activity.closeAction)) {
			activity.close();
		}
	}
}
