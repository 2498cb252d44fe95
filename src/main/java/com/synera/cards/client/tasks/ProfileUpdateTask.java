/*
 * Creates a credits order from a CustomerProfile's cardId, cdid and cdpid while a
 * CreditsBuyFragment shows progress. On status true the fragment opens payment with the result's
 * "web" and "app" values. Otherwise the "msg" text appears in a dialog built on the fragment's
 * context.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import com.synera.cards.client.fragments.CreditsBuyFragment;
import com.synera.cards.client.models.CustomerProfile;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

public class ProfileUpdateTask extends AsyncTask<Integer, Integer, Bundle> {

    private CardRepository apiClient;

    private CustomerProfile request;
    private Context context;
    private CreditsBuyFragment callback;

    public ProfileUpdateTask(Context context, CustomerProfile data, CreditsBuyFragment callback) {
        super();
        request = data;
        this.context = context;
        apiClient = new CardRepository(this.context, ServerUrls.clientJsonUrl);
        this.callback = callback;
    }

    @Override
    protected Bundle doInBackground(Integer... args) {
        return apiClient.createCreditsOrder(request.cardId, request.cdid, request.cdpid);
    }

    @Override
    protected void onPostExecute(Bundle bundle) {
        // Progress is dismissed on both outcomes before branching.
        callback.dismissProgress();
        if (bundle.getBoolean("status")) {
            callback.openLinePay(bundle.getString("web"), bundle.getString("app"));
        } else {
            CardUtils.showMessageDialog(bundle.getString("msg"), callback.getContext());
        }
    }

    @Override
    protected void onPreExecute() {
        callback.showProgress();
        super.onPreExecute();
    }

}
