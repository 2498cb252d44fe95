/*
 * Routes broadcasts to the card list activity by their action: sync finished, started or failed,
 * logout, profile update and full-name update. The activity's own action strings are checked
 * first, then two fixed names. Any other action is ignored.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

class MycardsBroadcastReceiver extends BroadcastReceiver {
	final MycardsActivity activity;
	
	MycardsBroadcastReceiver(MycardsActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onReceive(Context context, Intent intent) {
    	String action = intent.getAction();
    	
    	// After a sync finishes, the displayed name is refreshed before the activity handles the
    	// finished sync.
    	if(action.contentEquals(activity.syncFinishAction)) {
			activity.updateFullname();
			activity.onSyncFinished();
		} else if(action.contentEquals(activity.logoutAction)) {
			activity.onLogout();
		} else if(action.contentEquals(activity.syncStartAction)) {
			activity.onSyncStarted();
		} else if(action.contentEquals(activity.syncErrorAction)) {
			activity.onSyncError();
		} else if(action.contentEquals("update_profile")) {
			// Hides the snackbar once the profile is complete and shows the offline snackbar
			// otherwise. Nothing happens if the list fragment is not present.
			CardlistFragment fragment = (CardlistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);
			
			if(fragment!=null) {
				if(CardUtils.isProfileComplete(activity.getApplicationContext())) {
					fragment.hideSnackbar();
				} else {
					fragment.showOfflineSnackbar();
				}
			}
		} else if(action.contentEquals("update_fullname")) {
			activity.updateFullname();
		}
    }
}
