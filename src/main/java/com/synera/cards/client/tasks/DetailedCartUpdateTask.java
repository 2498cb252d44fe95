/*
 * Places an order for a cart through CardRepository.placeOrder, sending the cart id, token, note,
 * option and label, and passes the CartUpdateResponse to a CartItemListener. The values are fixed
 * at construction. A null listener drops the result, and a dialog dismissal does nothing.
 */
package com.synera.cards.client.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;

public class DetailedCartUpdateTask extends AsyncTask<Integer, Integer, Object> implements DialogInterface.OnDismissListener {

    CardRepository apiClient;

    CartItemListener listener;

    String cartId;
    String cartToken;
    String label;
    String note;
    String option;

    public DetailedCartUpdateTask(String cartId, String cartToken, String option, String label, String note,
            Context context, CartItemListener listener) {
        super();
        this.listener = listener;
        apiClient = new CardRepository(context, ServerUrls.clientJsonUrl);
        this.cartId = cartId;
        this.cartToken = cartToken;
        this.option = option;
        this.label = label;
        this.note = note;
    }

    @Override
    protected Object doInBackground(Integer... args) {
        // The argument order differs from the constructor's: here note comes before option and
        // label.
        return apiClient.placeOrder(cartId, cartToken, note, option, label);
    }

    @Override
    protected void onPostExecute(Object result) {
        CartUpdateResponse r = (CartUpdateResponse)result;
        if (listener != null) {
            listener.onCartItemUpdated(r);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

}
