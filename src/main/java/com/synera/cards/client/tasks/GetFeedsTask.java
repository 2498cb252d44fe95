/*
 * Fetches one page of all posts through getAllPosts, which receives only the to and from values.
 * The reply is tagged "getfeeds" like the paged feed task and carries the requested "apps" value
 * back. When MSG is "OK", a page of exactly 10 keeps the server's "to" and any other size sets it
 * to -1.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class GetFeedsTask extends BaseApiTask {
	
	public GetFeedsTask(Context context, TaskCallback listener){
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
    	int apps = bundles[0].getInt("apps", 0);
    	long to = bundles[0].getLong("to", 0);
        Long from = (long) 0L;
        String token = api.getToken();
        Bundle res = new Bundle();
    
            res = this.api.getAllPosts(to ,from );
               
            // Example: a reply with length 10 and "to" 500 keeps "to" 500, while length 3 is
            // returned with "to" -1.
            if(res.getString("MSG").contentEquals("OK")){
            	if(res.getInt("length") == 10){
					to = res.getLong("to");
				}else{
					res.putLong("to", -1);
				}
            }
        res.putString("task", "getfeeds");
        res.putInt("apps", apps);
		return res;
    }


}
