/*
 * Uses a coupon without a scanned QR by building a use code from the card and feed ids. The code
 * is sent to useCode with a null token, and the reply is tagged "UseCouponNoQr".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class UseCouponNoQrTask extends BaseApiTask {
	
	private String cardId;
	
	public UseCouponNoQrTask(Context context, TaskCallback listener){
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
    	
    	// The code drops the first two characters of cardId, so a shorter or null id throws before
    	// any request is made.
    	cardId = params.getString("card_id");
    	String feed_id = params.getString("feed_id");
    	String coupon_id = params.getString("coupon_id");
    	
    	// No coupon QR: build the use code from the card id and the feed id.
    	String code = "ldcd://UC:9"+cardId.substring(2)+":"+feed_id+":0:0";
    	
		// Unlike UseCouponTask, no second value is passed here.
		Bundle res = this.api.useCode(code, null);
		        
        res.putString("task", "UseCouponNoQr");
        
		return res;
    }
}
