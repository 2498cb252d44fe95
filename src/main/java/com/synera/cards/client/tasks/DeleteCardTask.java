/*
 * Deletes a card in three steps: it flags the local row "D", asks the server to unsubscribe it,
 * and broadcasts an update when the server reply allows. The hosting Context must implement
 * DeleteCardListener. It gets onSubscribeStarted first, then onCardDeleted and
 * onSubscribeFinished. The local flag is written before the network call, so the row stays flagged
 * whatever the server answers.
 */
package com.synera.cards.client.tasks;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import helpers.StringUtils;

public class DeleteCardTask extends
		AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

	private final CardRepository apiClient;
	private DeleteCardListener listener;
	String cardId;

	private final Context context;

	public DeleteCardTask(Context context,String id) {
		this.context = context;
		this.cardId = id;
		context.getContentResolver();
		try {
		    // Fails in the constructor when the context is not a DeleteCardListener, rethrowing
		    // with a readable message.
		    listener = (DeleteCardListener) context;
		  } catch (ClassCastException e) {
		    throw new ClassCastException(context.toString()
		        + " must implement OnDeleteListener");
		  }
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);

	}

	@Override
	protected Object doInBackground(Integer... arg) {

		ContentValues args = new ContentValues();
		// Whole seconds since the epoch, truncated to int; for example 5,999 ms becomes 5.
		int time = (int) (System.currentTimeMillis()/1000);
		args.put("flag",
				"D");
		args.put("changed",
				Integer.valueOf(time));
		// "like ?" with the raw id matches it exactly unless the id itself contains the % or _
		// wildcards.
		context.getContentResolver().update(
                CardProvider.cardsUri, args,
				"card_id like ?",
				new String[] { cardId });

		String result = apiClient.unsubscribeCard(cardId, "delete");
        // message text is built but not used
        StringBuilder o = StringUtils.builderWith("delete", result);
        o.append(cardId).toString();

		// A null reply from unsubscribeCard is treated the same as "Success", and both send the
		// broadcast.
		if (result == null || result.contentEquals("Success")) {
			Intent intent = new Intent();
			intent.putExtra("id", cardId);
			intent.putExtra("status", "d");
			intent.setAction(context.getString(
					R.string.action_update_online));
			intent.addCategory(context.getString(
					R.string.account_authority));
			context.sendBroadcast(intent);
		}

		// Always 0, so onPostExecute reports the deletion whenever the task finishes without being
		// cancelled.
		return Integer.valueOf(0);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {

	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		cancel(true);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onPostExecute(Object result) {
		int i = ((Integer) result).intValue();
        if(i==0){
            listener.onCardDeleted(cardId);
        }
        listener.onSubscribeFinished();
	}

    @Override
    protected void onPreExecute() {
        listener.onSubscribeStarted();
    }
}
