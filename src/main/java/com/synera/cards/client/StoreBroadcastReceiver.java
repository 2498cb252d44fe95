/*
 * Reacts to store broadcasts. Logout closes the store screen, update broadcasts filter the store
 * fragment, and the progress-dismiss broadcast ends the subscription progress and shows a
 * confirmation dialog built from the intent's extras.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.synera.cards.client.fragments.OnlineCardFragment;

class StoreBroadcastReceiver extends BroadcastReceiver {
	final StoreActivity activity;

	StoreBroadcastReceiver(StoreActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.contentEquals(activity.logoutAction)) {
			activity.closeActivity();
		} else if(action.contentEquals(activity.updateAction)) {
			String val = intent.getStringExtra("id");
			String field = intent.getStringExtra("status");
			
			String locKey = activity.updateAction + ";" + field;

			// Status "d" filters the store fragment by the id, and "a" applies the nearby filter
			// with it. Any other status, or a missing one, does nothing.
			if(field!=null) {
				if(field.contentEquals("d")) {
					// The fragment is found by the tag "storefragment"; if it is absent, the
					// update is dropped.
					OnlineCardFragment fragment = (OnlineCardFragment) activity.getSupportFragmentManager().findFragmentByTag("storefragment");
					
					if(fragment!=null) {
						fragment.applyFilter(val);
					}
				} else if(field.contentEquals("a")) {
					OnlineCardFragment fragment = (OnlineCardFragment) activity.getSupportFragmentManager().findFragmentByTag("storefragment");
					
					if(fragment!=null) {
						fragment.applyNearFilter(val);
					}
				}
			}
		} else if(intent.getAction().contentEquals(activity.progressDismissAction)) {
			Bundle bundle = intent.getExtras();
			// onSubscribeFinished runs before the dialog is shown, and the dialog receives the
			// extras bundle, which may be null.
			activity.onSubscribeFinished();
			
			activity.showConfirmDialog(bundle);
		}
	}
}
