/*
 * Fetches the online detail of the card named in the request and returns the repository's Bundle
 * tagged "onlinedescription".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class GetOnlineDescriptionTask extends BaseApiTask {
	
	public GetOnlineDescriptionTask(Context context, TaskCallback listener){
		super(context, listener);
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
    	
    	// This task reads the key "CardID", not "card_id" as the feed and comment tasks do.
    	String cardId = bundles[0].getString("CardID");
    	
		Bundle res = this.api.syncOnlineCardDetail(cardId);
		        
        res.putString("task", "onlinedescription");
        
		return res;
    }
	
}
