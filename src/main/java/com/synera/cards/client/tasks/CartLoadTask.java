/*
 * Fetches the latest order detail for a cart id with CardRepository.getLatestOrderDetail in the
 * background. It hands the CartUpdateResponse to a CartLoadListener on the UI thread. A null
 * listener is allowed, and the result is then discarded. A dialog dismissal is accepted but does
 * nothing, so the request keeps running.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class CartLoadTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

    CardRepository apiClient;

    CartLoadListener listener;
    String cartId;

    public CartLoadTask(
            String cartId,
            Context context, CartLoadListener listener) {
        super();
        this.listener = listener;
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.cartId = cartId;
    }

    @Override
    protected Object doInBackground(Integer... args) {
        return apiClient.getLatestOrderDetail(cartId);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Whatever getLatestOrderDetail returned is forwarded as is.
        CartUpdateResponse r = (CartUpdateResponse)result;
        if (listener != null) {
            listener.onCartLoaded(r);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
