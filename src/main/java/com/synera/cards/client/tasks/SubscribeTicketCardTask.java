/*
 * Subscribes a card by ticket using the request's serial and ticket card type. The repository's
 * Bundle is returned tagged "ticketcardsub".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class SubscribeTicketCardTask extends BaseApiTask {
	
	
	public SubscribeTicketCardTask(Context context, TaskCallback listener){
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
    	
    	String sn = bundles[0].getString("serial");
    	// ticketcardid is null when absent and is passed on as is.
    	String typeId = bundles[0].getString("ticketcardid", null);
    	
		Bundle res = this.api.subscribeByTicket(sn, typeId);
		        
        res.putString("task", "ticketcardsub");
        
		return res;
    }
	
}
