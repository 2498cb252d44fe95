/*
 * Fetches one page of coupons for a card with the stored token, starting from the request's "to"
 * value and optionally limited to valid coupons. When MSG is "OK", a page of exactly 10 keeps the
 * server's "to" as the next start. Any other size sets "to" to -1. The reply is tagged
 * "getcoupons".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class GetCouponsTask extends BaseApiTask {
	
	public GetCouponsTask(Context context, TaskCallback listener){
		super(context, listener);
	}
	
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.runInBackground((Bundle[])params);
	}

	@Override
	protected void onPreExecute() {
		api = new CardRepository(context, ServerUrls.clientJsonUrl);
		super.onPreExecute();
		
	}

    protected Bundle runInBackground(Bundle... bundles) {
    	
        String cardId = bundles[0].getString("card_id");
        // The start is read from the "to" key, so the "to" of an earlier reply can be passed in as
        // the next start. A missing key starts at 0.
        long from = bundles[0].getLong("to", 0);
        Long to = (long) 0L;
    	boolean validOnly = bundles[0].getBoolean("isvalid", false);
    	
        String token = api.getToken();
        Bundle res = new Bundle();
    
            res = this.api.getCoupons(token, cardId, from ,to, validOnly );
               
            // Example: 7 coupons set "to" to -1, and 10 coupons keep the server's value.
            if(res.getString("MSG").contentEquals("OK")){
            	if(res.getInt("length") == 10){
					from = res.getLong("to");
				}else{
					res.putLong("to", -1);
				}
            }
        res.putString("task", "getcoupons");
            
		return res;
    }

}
