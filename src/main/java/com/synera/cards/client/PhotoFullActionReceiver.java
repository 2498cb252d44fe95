/*
 * Broadcast receiver that closes the full-photo activity when the received action contains its
 * logoutAction text, which is a substring match rather than an exact one.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PhotoFullActionReceiver extends BroadcastReceiver {
	final PhotoFullActivity activity;

	PhotoFullActionReceiver(PhotoFullActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().contains(activity.logoutAction)) {
			activity.close();
		}
	}
}
