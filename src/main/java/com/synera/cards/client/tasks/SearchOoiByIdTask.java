/*
 * Searches using the "ooi" value as a keyword near the latitude and longitude stored through
 * CardUtils, parses the response with parseOoiResponse, and tags the Bundle "SearchOOIbyOOI".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import com.synera.cards.client.utils.CardUtils;

public class SearchOoiByIdTask extends  OoiSearchBase {
	
		
	private Context context4;
	
	public SearchOoiByIdTask(Context context, TaskCallback callback) {
		super(context, callback);
		context4 = context;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return runInBackground((Bundle[]) params);
	}
	
	@Override
	protected Bundle runInBackground(Bundle... params) {
		Bundle param = params[0];
		String ooi = param.getString("ooi");
		double currentlatitude  = CardUtils.getLatitude(context4);
		double currentlongitude = CardUtils.getLongitude(context4);
		Bundle o = new Bundle();
		
        String response = api.searchByKeyword(ooi,currentlatitude,currentlongitude);
		parseOoiResponse(o,response);
		// The tag is added after parsing, so it is present on both success and failure bundles.
		o.putString("task", "SearchOOIbyOOI");
		return o;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
}
