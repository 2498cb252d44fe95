/*
 * Logs in with the "user" and "pass" values from the first request Bundle. It returns the
 * repository's reply tagged "login", with the entered password added under "pass".
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.Bundle;

public class LoginTask extends BaseApiTask {
	
	private String userName;
	private String password;
	
	public LoginTask(Context context, TaskCallback listener){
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
    	
    	// Only the first Bundle passed to execute is read.
    	Bundle params = bundles[0];
    	
    	userName = params.getString("user");
    	password = params.getString("pass");
    	
		Bundle res = api.login(userName, password);
		res.putString("pass", password);        
        res.putString("task", "login");
        boolean status = res.getBoolean("status");
        
		return res;
    }
}
