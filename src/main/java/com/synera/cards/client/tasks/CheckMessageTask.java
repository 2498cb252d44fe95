/*
 * Asks the repository for a remote long value for a card, passing the card id and the "to" value
 * from the first request Bundle. A positive value sets status true and is stored under
 * "timestamp". Zero or a negative value sets status false with no timestamp. The reply is tagged
 * "msg".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class CheckMessageTask extends BaseApiTask{


	public CheckMessageTask(Context context, TaskCallback listener) {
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
	
	protected Bundle runInBackground(Bundle... bundles){
		Bundle res = new Bundle();
	    Long epoch = Long.MAX_VALUE;
	    
	    long to = (long) bundles[0].getLong("to");
	    int flag;
	    if(to < 0){
	    	flag = -1;
	    }else if(to == 0){
	    	flag = 0;
	    }else{
	    	flag = 1;
	    }
	    
	    epoch = api.fetchRemoteLong(bundles[0].getString("card_id"), bundles[0].getLong("to"));
    
	    // Example: a value of 1500 gives status true and timestamp 1500, while 0 gives status
	    // false.
	    if(epoch > 0){
	    	String str = "true;"+epoch;

	    	res.putBoolean("status", true);
	    	res.putLong("timestamp", epoch);
	    
	    }else{
	    	String str = "false"+epoch;
	    	res.putBoolean("status", false);
	    }
	    res.putString("task", "msg");
		return res;
	}
}
