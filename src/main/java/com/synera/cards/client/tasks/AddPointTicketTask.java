/*
 * Adds a point ticket for the serial and cardId in the first request Bundle through the
 * repository. It returns the repository's own Bundle tagged "addpointticket".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class AddPointTicketTask extends BaseApiTask {
	
	public AddPointTicketTask(Context context, TaskCallback listener){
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
    	
    
    	String serial = bundles[0].getString("serial");
    	String cardId = bundles[0].getString("cardId");
    	
    	// The reply is returned as is with only the tag added, so its status and message keys are
    	// whatever addPointTicket puts in.
    	Bundle res = this.api.addPointTicket(serial, cardId);
        res.putString("task", "addpointticket");
		return res;
    }
	
}
