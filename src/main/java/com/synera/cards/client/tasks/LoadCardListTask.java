/*
 * Runs a product category query off the UI thread and hands the TaskResult's success flag, message
 * and payload list to a ResultListener. Dismissing the dialog this task listens to cancels it. A
 * cancelled AsyncTask runs onCancelled instead of onPostExecute, so the listener is then not
 * called.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.client.models.TaskResult;

import java.util.List;

public class LoadCardListTask extends AsyncTask implements DialogInterface.OnDismissListener{
	
	ResultListener listener;

	private CardRepository api;
	String query;
	
	public LoadCardListTask(Context context, ResultListener listener, String query){
		this.query = query;
		api = new CardRepository(context, ServerUrls.clientJsonUrl);
		this.listener = listener;
	}	

	@Override
	protected Object doInBackground(Object[] params) {
		
		return this.api.getProductCategories(query);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		this.cancel(true);						
	}

	@Override
	protected void onPostExecute(Object result) {	
		TaskResult res = (TaskResult)result;
		if(listener != null){
			listener.onResult(res.success, res.message, (List)res.payload);
		}
	}

}
