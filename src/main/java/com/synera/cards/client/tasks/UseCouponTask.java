/*
 * Redeems the request's "code" through useCode, passing the request's feed_id as the second
 * argument. The reply is tagged "UseCoupon".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class UseCouponTask extends BaseApiTask {
	
	private String code;
	
	public UseCouponTask(Context context, TaskCallback listener){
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
    	
    	Bundle params = bundles[0];
    	
    	code = params.getString("code");
    	// The feed id is held as token and given to useCode alongside the code.
    	String token = params.getString("feed_id");
    	
		Bundle res = this.api.useCode(code, token);
		        
        res.putString("task", "UseCoupon");
        
		return res;
    }
}
