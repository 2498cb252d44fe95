/*
 * Background fetch of order detail through CardRepository.getOrderDetail for a customer id and a
 * cart token, with the reply passed to the listener's onCartUpdated as a CartUpdateResponse. The
 * listener is typed as TaskResultListener, but onPostExecute casts it to AccountViewModel, so any
 * other listener type fails with ClassCastException when the result arrives. AccountViewModel
 * passes its token as customerId and the coupon code as cartToken.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.AccountViewModel;
import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class OrderDetailTask extends AsyncTask implements DialogInterface.OnDismissListener {
    TaskResultListener callback;
    CardRepository api;
    String cartToken;
    String customerId;

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    public OrderDetailTask(String customerId, String cartToken, Context context, TaskResultListener taskResultListener) {
        this.callback = taskResultListener;
        this.api = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.customerId = customerId;
        this.cartToken = cartToken;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Params are ignored; both ids come from the constructor.
        return this.api.getOrderDetail(this.customerId, this.cartToken);
    }

    @Override
    protected void onPostExecute(Object result) {
        CartUpdateResponse cartUpdateResponse = (CartUpdateResponse) result;
        TaskResultListener taskResultListener = this.callback;
        if (taskResultListener != null) {
            ((AccountViewModel) taskResultListener).onCartUpdated(cartUpdateResponse);
        }
    }
}
