/*
 * Broadcast receiver that finishes the welcome activity on any broadcast it receives, whatever
 * action is delivered.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class WelcomeFinishReceiver extends BroadcastReceiver {
	final WelcomeActivity activity;

	WelcomeFinishReceiver(WelcomeActivity f) {
		this.activity = f;
	}

	@Override
	public void onReceive(Context ctx, Intent intent) {
		activity.finish();
	}
}
