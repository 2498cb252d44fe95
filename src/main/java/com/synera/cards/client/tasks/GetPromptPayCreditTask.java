/*
 * Looks up credits for a PromptPay id through the repository. The reply gets the requested amount
 * and account name copied in and is tagged "getcreaditpromptpaytask".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.megold.R;

import org.json.JSONException;

public class GetPromptPayCreditTask extends BaseApiTask {
	
	public GetPromptPayCreditTask(Context context, TaskCallback listener){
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
    	
    	String promptpayId= bundles[0].getString("promptpayId");
    	// The amount is -1 when the request has none.
    	Double amount = bundles[0].getDouble("amount", -1);
    	// The name is read from the "acountname" key but stored under "account_name" in the reply.
    	String accountName = bundles[0].getString("acountname");
    
		Bundle res;
		try {
			res = this.api.getCreditsByPromptpay(promptpayId	);
		} catch (JSONException e) {
			e.printStackTrace();
			res = new Bundle();
        	res.putBoolean("status", false);
        	res.putString("msg", context.getString(R.string.MSG_NETWORK_ERROR));
		}
		res.putDouble("amount", amount);
		res.putString("account_name", accountName);
        res.putString("task", "getcreaditpromptpaytask");
        
		return res;
    }
	
}
