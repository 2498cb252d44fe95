/*
 * Loads the credit list for a card number through CardRepository.getCredits off the UI thread and
 * reports to a CardInfoListener. The listener gets onLoadStarted before the request. After it
 * comes onLoadFinished, then one of onLoaded with the items or onLoadFailed with the server code
 * and message. Cancelling through a dialog dismissal skips every post-load callback.
 */
package com.synera.cards.client.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.ResultList;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class CardInfoTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

    private CardRepository apiClient;
    private CardInfoListener listener;
    String cardNumber;


    public CardInfoTask(Context context, String cardNumber, CardInfoListener listener) {
        this.cardNumber = cardNumber;
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Integer... arg) {
        ResultList result = apiClient.getCredits(cardNumber);
        return (Object) result;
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
        ResultList sr = (ResultList)result;
        // onLoadFinished comes just before the result.
        listener.onLoadFinished();
        // On failure the ResultList's code and message are passed through unchanged.
        if(sr.success){
            listener.onLoaded(sr.items);
        }else{
            listener.onLoadFailed(sr.code, sr.message);
        }
    }

    @Override
    protected void onPreExecute() {
        listener.onLoadStarted();
    }
}
