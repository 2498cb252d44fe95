/*
 * Subscribes a private card using the request's "CardID" and "otp" values. The repository's Bundle
 * is returned tagged "privatecardsub".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class SubscribePrivateCardTask extends BaseApiTask {
	
	
	public SubscribePrivateCardTask(Context context, TaskCallback listener){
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
    	
    	// The value under "CardID" is passed to subscribePrivateCard as the card type.
    	String cardType = bundles[0].getString("CardID");
    	String otp = bundles[0].getString("otp");
    	
		Bundle res = this.api.subscribePrivateCard(cardType, otp);
		        
        res.putString("task", "privatecardsub");
        
		return res;
    }
	
}
