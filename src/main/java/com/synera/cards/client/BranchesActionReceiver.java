/*
 * Broadcast receiver that routes two actions, named by fields of the branches activity, to that
 * activity: the logout action closes it and the dismiss action calls onDismissAction.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BranchesActionReceiver extends BroadcastReceiver {
	final BranchesActivity activity;
	BranchesActionReceiver(BranchesActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().contentEquals(activity.logoutAction)) {
			activity.close();
		} else if (intent.getAction().contentEquals(activity.dismissAction)) {
			activity.onDismissAction();
		}
	}
}
