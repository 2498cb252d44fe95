/*
 * Subscribes an online card with a serial, mobile number and PIN off the UI thread, then refreshes
 * the card list when the server answers "Success". onPostExecute maps the reply to
 * SubscribeListener calls: success, an SMS code request, a wrong-password dialog or a dialog
 * showing the reply text. Dismissing the dialog this task listens to cancels it.
 */
package com.synera.cards.client.tasks;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.services.CardSyncAdapterService;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

public class SubscribeTask extends AsyncTask implements DialogInterface.OnDismissListener{
	
	Context context;
	String serial;
	String mobile;
	String pin;
	String secret;
	
	private SubscribeListener listener;
	
	private final CardRepository api;
	
	public SubscribeTask(Context context, String serial, String secret, String mobile, String pin, SubscribeListener l){
		this.serial = serial;
		this.mobile = mobile;
		this.pin = pin;
		this.secret = secret;
		this.context = context;
		ContentResolver resolver = context.getContentResolver();
		
		try
	    {
			listener = (SubscribeListener)l; 
	    }
	    catch (ClassCastException e)
	    {
	      throw new ClassCastException(context.toString() + " must implement OnSubscribeListener");
	    }
		api = new CardRepository(context, ServerUrls.clientJsonUrl);
		
	}	

	@Override
	protected Object doInBackground(Object[] params) {
		// Auth card
		String msg = api.subscribeOnlineCard(serial, mobile, pin);
		// A null reply becomes the network error text. That text falls to the last branch of
		// onPostExecute and is shown in a dialog.
		if(msg == null){
			msg = context.getResources().getString(R.string.MSG_NETWORK_ERROR);
		}else if(msg.contentEquals("Success")
				&& !CardSyncAdapterService.isSyncing){
		
			// syncCards runs only when no other sync has set the shared isSyncing flag, and the
			// flag stays raised while it runs.
			CardSyncAdapterService.isSyncing = true;
			// Sync card list 
			api.syncCards();
			CardSyncAdapterService.isSyncing = false;
		}
		
		return msg;
	}
	
	@Override
	 public void onDismiss(DialogInterface dialog) {
		this.cancel(true);						
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Object result) {
		String msg = (String)result;
		if(msg.contentEquals("Success")){
			listener.onSubscribeSucceeded(serial, secret);
			listener.onSubscribeFinished();
		}else if(msg.startsWith("sms")){
			// Example: a reply "sms123" passes "123" as the request, because replace strips every
			// "sms" in the string, not only the prefix. This branch does not call
			// onSubscribeFinished.
			listener.onSmsCodeRequested(serial, secret, mobile, msg.replace("sms", ""));
		}else if(msg.startsWith("pass")){
			CardUtils.showMessageDialog("Wrong password", context);
			listener.onSubscribeFinished();
		}else{
			CardUtils.showMessageDialog(msg, context);
			listener.onSubscribeFinished();
		}
	}


	@Override
	protected void onPreExecute() {
		listener.onSubscribeStarted();
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
	}



}
