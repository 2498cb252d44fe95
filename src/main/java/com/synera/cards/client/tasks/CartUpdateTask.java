/*
 * Sends one cart update (cart id, token, quantity and timestamp) through CardRepository.updateCart
 * on a background thread and delivers the CartUpdateResponse to a CartUpdateListener. All request
 * values are captured in the constructor, so each instance stands for one fixed update. The
 * listener may be null, and a dialog dismissal neither cancels nor changes the request.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class CartUpdateTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

    CardRepository apiClient;

    CartUpdateListener listener;
    String cartId;
    String cartToken;
    int quantity;
    long timestamp;

    public CartUpdateTask(
            String cartId, String cartToken, int quantity, long timestamp,
            Context context, CartUpdateListener listener) {
        super();
        this.listener = listener;
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.cartId = cartId;
        this.cartToken = cartToken;
        this.quantity = quantity;
        this.timestamp = timestamp;
    }

    @Override
    protected Object doInBackground(Integer... args) {
        // The timestamp is forwarded exactly as the caller supplied it; this task never generates
        // one.
        return apiClient.updateCart(cartId, cartToken, quantity, timestamp);
    }

    @Override
    protected void onPostExecute(Object result) {
        CartUpdateResponse r = (CartUpdateResponse)result;
        if (listener != null) {
            listener.onCartUpdated(r);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
