/*
 * When a network is available and no other sync is marked running, syncs flags, cards and
 * categories in that order and records the time in the "lastsync" preference. The status is
 * written into the request Bundle itself, tagged "getcards".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.services.CardSyncAdapterService;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class SyncCardsTask extends BaseApiTask {
	
	Context context2;
	
	public SyncCardsTask(Context context, TaskCallback listener){
		super(context, listener);
		context2 = context;
	}	
	
	@Override
	protected Object doInBackground(Object[] params) {
		
		return this.runInBackground((Bundle[])params);
	}

	@Override
	protected void onPreExecute() {			
		super.onPreExecute();		
	}
	

    protected Bundle runInBackground(Bundle... bundles) {
    	
    	// The reply is the caller's own Bundle, so any keys it carried come back along with
    	// status, msg and task.
    	Bundle res = bundles[0];
    	
    	// A network type of -1 gives status false and the network error text.
    	if(CardUtils.getNetworkType(context2) != -1){
		    	// When isSyncing is already set, nothing is fetched, but the status is still true
		    	// with "ok".
		    	if(!CardSyncAdapterService.isSyncing){
		    		CardSyncAdapterService.isSyncing = true;
		    		CardRepository dataRepo = new CardRepository(context2, ServerUrls.clientJsonUrl);
					dataRepo.syncFlags();
					dataRepo.syncCards();
					dataRepo.syncCategories("0");
					
					CardUtils.putLongPreference(context2, "lastsync", System.currentTimeMillis());
					
					CardSyncAdapterService.isSyncing = false;
		    	}
				res.putBoolean("status", true);
				res.putString("msg", "ok");
			}else{
				res.putBoolean("status", false);
				res.putString("msg", context2.getResources().getString(R.string.MSG_NETWORK_ERROR));
			}
		
		res.putString("task", "getcards");
		return res;
    }

}
