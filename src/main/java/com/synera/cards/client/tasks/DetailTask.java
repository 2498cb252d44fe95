/*
 * Background loader for AccountViewModel. doInBackground calls CardRepository.getOrders with the
 * id given as customerId, and onPostExecute casts the result to TaskResult and passes it to
 * onDetailLoaded on the main thread. The repository is created in the constructor against
 * ServerUrls.clientJsonUrl. When the view model is null, the result is dropped.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.AccountViewModel;
import com.synera.cards.client.models.TaskResult;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class DetailTask extends AsyncTask implements DialogInterface.OnDismissListener {
    AccountViewModel listener;
    CardRepository api;
    String customerId;

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public DetailTask(String customerId, Context context, AccountViewModel accountViewModel) {
        this.listener = accountViewModel;
        this.api = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.customerId = customerId;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs off the main thread; params are ignored, so the Integer[]{0} that callers pass has
        // no effect.
        return this.api.getOrders(this.customerId);
    }

    @Override
    protected void onPostExecute(Object result) {
        TaskResult taskResult = (TaskResult) result;
        AccountViewModel accountViewModel = this.listener;
        if (accountViewModel != null) {
            accountViewModel.onDetailLoaded(taskResult);
        }
    }
}
