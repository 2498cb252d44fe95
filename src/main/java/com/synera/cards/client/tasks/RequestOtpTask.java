/*
 * Requests a QR verification code for the card in "CardID" and returns the repository's Bundle
 * tagged "otp". api is set by BaseApiTask.onPreExecute through the super call.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class RequestOtpTask extends BaseApiTask {
	
	public RequestOtpTask(Context context, TaskCallback listener){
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
    	
    	String cardId = bundles[0].getString("CardID");
    	
		Bundle res = this.api.getQrVerifyCode(cardId);
		        
        res.putString("task", "otp");
        
		return res;
    }
	
}
