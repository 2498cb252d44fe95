/*
 * Syncs news through the repository off the UI thread and returns the repository's Bundle tagged
 * "news". Nothing is read from the request Bundles, and api is ready because onPreExecute ends in
 * the super call.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class GetNewsTask extends BaseApiTask {
	
	public GetNewsTask(Context context, TaskCallback listener){
		super(context, listener);
	}

	protected Object runInBackground(Bundle... params){
		Bundle res = new Bundle();
		
		res = api.syncNews();
		res.putString("task", "news");
		
		return res;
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

}
