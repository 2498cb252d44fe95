/*
 * Fetches a card's credit usage summary on a background thread and renders it in a
 * CreditsHistoryFragment. onPreExecute shows the fragment's progress, and doInBackground calls
 * CardRepository.getCreditsUsage with the card id and cdId. onPostExecute hides the progress, then
 * shows either the credit items with the balance or the server message.
 */
package com.synera.cards.client.tasks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.fragments.CreditsHistoryFragment;
import com.synera.cards.client.models.SummaryResult;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class BalanceTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

    private CardRepository apiClient;
    private CreditsHistoryFragment fragment;
    String cardId, cdId;


    public BalanceTask(Context context, String cardId, String cdId, CreditsHistoryFragment fragment) {
        this.cardId = cardId;
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.fragment = fragment;
        this.cdId = cdId;
    }

    @Override
    protected Object doInBackground(Integer... arg) {
        SummaryResult result = apiClient.getCreditsUsage(cardId, cdId);
        return (Object) result;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // cancel(true) may interrupt the worker thread, and AsyncTask then calls onCancelled
        // instead of onPostExecute, so neither showCredits nor showMessage runs.
        cancel(true);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onPostExecute(Object result) {
        SummaryResult sr = (SummaryResult)result;
        // Progress is hidden before branching, so both the success and the failure paths leave it
        // off.
        fragment.hideProgress();
        if(sr.success){
            fragment.showCredits(sr.items, Double.valueOf(sr.balance));
        }else{
            fragment.showMessage(sr.message);
        }
    }

    @Override
    protected void onPreExecute() {
        fragment.showProgress();
    }
}
