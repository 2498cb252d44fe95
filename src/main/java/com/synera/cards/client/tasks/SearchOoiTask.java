/*
 * Searches by a "tag" value near the latitude and longitude stored through CardUtils, parses with
 * parseOoiResponse, and tags the result "SearchOOI".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardUtils;

public class SearchOoiTask extends  OoiSearchBase {
		
	
	private Context context3;
	
	public SearchOoiTask(Context context, TaskCallback callback) {
		super(context, callback);
		context3 = context;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((Bundle[]) params);
	}
	
	@Override
	protected Bundle runInBackground(Bundle... params) {
		Bundle param = params[0];
		String tag = param.getString("tag");
		double currentlatitude  = CardUtils.getLatitude(context3);
		double currentlongitude = CardUtils.getLongitude(context3);
		Bundle o = new Bundle();
		String response = api.searchByTag(tag,currentlatitude,currentlongitude);
		parseOoiResponse(o,response);		
 		// Set after parsing, so the tag is present whether parsing succeeded or not.
 		o.putString("task", "SearchOOI");
		return o;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
