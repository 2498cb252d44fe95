/*
 * Base AsyncTask for the API tasks: onPreExecute builds a CardRepository for the client JSON URL
 * on the UI thread, doInBackground hands the Bundle parameters to runInBackground, which
 * subclasses override, and onPostExecute forwards the result to the TaskCallback. A TaskFragment,
 * when set, is told to finish before the listener sees the result. The listener can be detached
 * and reattached while the task runs, and the attached flag follows it.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.synera.cards.client.fragments.TaskFragment;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class BaseApiTask extends AsyncTask {
	
	protected Context context;
	protected CardRepository api;
	protected TaskCallback listener;
	protected Boolean attached = false;
	protected TaskFragment fragment;
	
	public BaseApiTask(Context context, TaskCallback listener){
		this.context = context;
		this.listener = listener;
		if(listener!=null){
			attached = true;
		}
		fragment = null;
	}
	
	public void setFragment(TaskFragment fragment){
		this.fragment = fragment;
	}
	
	@Override
	protected Object doInBackground(Object[] params) {
		return this.runInBackground((Bundle[])params);
	}
	
	@Override
	protected void onCancelled(){
		if(listener != null){
			listener.onTaskCancelled();
			// On cancellation the fragment is finished only when a listener is present, whereas
			// onPostExecute finishes it regardless.
			if(fragment != null){
				fragment.finishTask();
			}
		}
	}

	@Override
	protected void onPostExecute(Object result) {	
		if(fragment != null){
			fragment.finishTask();
		}
		if(listener != null){
			listener.onResult(result);
		}
	}

	@Override
	protected void onPreExecute() {
		api = new CardRepository(context, ServerUrls.clientJsonUrl);
		if(listener != null){
			listener.onTaskStarted();
		}
	}
	
	@Override
	protected void onProgressUpdate(Object...values) {
		// Progress values must be Bundles, and only the first one reaches the listener.
		Bundle[] data = (Bundle[])values;
		if(listener != null){
			listener.onProgress(data[0]);
		}
	}
		
	protected Object runInBackground(Bundle...bundles){
		throw null;
	}
	
	public void detachListener(){
		listener = null;
		attached = false;
		synchronized(attached){
			attached.notify();
		}
	}
	
	public void attachListener(TaskCallback l){
		attached = true;
		listener = l;
		synchronized(listener){
			listener.onReattached();
			listener.notify();
		}
		synchronized(attached){
			attached.notify();
		}
	}

}
