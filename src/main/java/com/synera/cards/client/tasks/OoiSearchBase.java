/*
 * Provides shared parsing for the ooi search tasks, turning a JSON response into a flat Bundle.
 * Only the first element of "data" is read. It supplies id as "ooi" and "tel", and when
 * working_hours exists it also supplies per-day start and end keys. A null response, an empty data
 * array or any JSONException sets status false and ooi to "".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OoiSearchBase extends BaseApiTask {
	
	
	
	OoiSearchBase(Context context, TaskCallback callback) {
		super(context, callback);
	}	
	
	void parseOoiResponse(Bundle o, String response) {
		if (response == null) {
			o.putBoolean("status", false);
			o.putString("ooi", "");
			return;
		}
		JSONObject json;
		try {
			json = new JSONObject(response);
			JSONArray prefs;
			
			prefs = json.getJSONArray("data");
			if (prefs != null && prefs.length() > 0) {
				JSONObject data = prefs.getJSONObject(0);
				String ooi = data.getString("id");
				String tel = data.getString("tel");
				o.putBoolean("status", true);
				o.putString("ooi", ooi);
				o.putString("tel", tel);
				if (data.has("working_hours")) {
					o.putBoolean("working", true);
					JSONArray dates = data.getJSONObject("working_hours")
							.getJSONArray("hours");
					for (int i = 0; i < dates.length(); i++) {
						JSONObject h = dates.getJSONObject(i);
						String wday = "0";
						String day;
						day = h.getString("day");
						// Days map mon→0 through sun→6; for example {"day":"wed","start":"09:00"}
						// writes start2. An unrecognized day keeps "0" and so overwrites Monday's
						// keys.
						if (day.contentEquals("mon"))
							wday = "0";
						else if (day.contentEquals("tue"))
							wday = "1";
						else if (day.contentEquals("wed"))
							wday = "2";
						else if (day.contentEquals("thu"))
							wday = "3";
						else if (day.contentEquals("fri"))
							wday = "4";
						else if (day.contentEquals("sat"))
							wday = "5";
						else if (day.contentEquals("sun"))
							wday = "6";
						o.putString(
								"start" + wday,
								h.getString("start"));
						o.putString(
								"end" + wday,
								h.getString("end"));
					}
				} else {
					o.putBoolean("working", false);
				}
			} else {
				o.putBoolean("status", false);
				o.putString("ooi", "");
			}
		} catch (JSONException e) {
			// If parsing fails partway, keys written earlier, such as tel, stay in the Bundle next
			// to status false.
			e.printStackTrace();
			o.putBoolean("status", false);
			o.putString("ooi", "");
			
		}		
	}
}
