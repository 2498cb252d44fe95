/*
 * Likes or unlikes a feed item, as chosen by the request's "like" flag, and returns the
 * repository's reply tagged "Like". api comes from the super onPreExecute.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class LikeFeedTask extends BaseApiTask {
	
	
	public LikeFeedTask(Context context, TaskCallback listener){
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
    	
    	String cardId = params.getString("card_id");
    	String feedId = params.getString("feed_id");
    	// A missing "like" key reads as false, so that request unlikes the feed.
    	Boolean like = params.getBoolean("like");
    	
    	
    	Bundle res = new Bundle();
    	if(like){
    		res = api.likeFeed(feedId);
    	}else{
    		res = api.unlikeFeed(feedId);
    	}
		        
        res.putString("task", "Like");
        
		return res;
    }
	
}
