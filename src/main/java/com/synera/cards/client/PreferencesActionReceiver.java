/*
 * Broadcast receiver that signs out and finishes the preferences activity when the action exactly
 * equals its logoutAction; other actions are ignored.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PreferencesActionReceiver extends BroadcastReceiver {
	final PreferencesActivity activity;

	PreferencesActionReceiver(PreferencesActivity a) {
		this.activity = a;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().contentEquals(activity.logoutAction)) {
			activity.signOutAndFinish();
		}
	}
}
