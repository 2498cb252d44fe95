/*
 * Sends a helpdesk message and image path for a card. The boolean outcome is reported as "status"
 * in a Bundle tagged "postsmsg".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardUtils;

public class PostSmsTask extends ClientApiTask {
	
	public PostSmsTask(Context context, TaskCallback listener){
		super(context, listener);
	}	
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.runInBackground((Bundle[])params);
	}
	
	@Override
	protected void onPreExecute(){
		super.onPreExecute();
	}

	@Override
	protected Bundle runInBackground(Bundle... bundles){
		Bundle res = new Bundle();
		
		if(api.sendHelpdeskMessage(bundles[0].getString("card_id"), 
				bundles[0].getString("msg"), 
				bundles[0].getString("image"))){
			res.putBoolean("status", true);
			// The image file is deleted only after a successful send, so a failed send leaves it
			// in place.
			CardUtils.deleteFile(bundles[0].getString("image"));
		}else{
			res.putBoolean("status", false);
		}
		res.putString("task", "postsmsg");
		return res;
	}

}
