/*
 * Handles a cart update result for ReviewCheckoutFragment. It dismisses the loading dialog first.
 * On success it opens the order history for the returned order id; otherwise it shows a payment
 * error dialog with the server message.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.models.CartUpdateResponse;
import com.synera.cards.client.utils.CardUtils;

class CartUpdateObserver implements Observer {
    final ReviewCheckoutFragment host;

    CartUpdateObserver(ReviewCheckoutFragment host) {this.host = host;}

    @Override
    public void onChanged(@Nullable Object o) {
        CartUpdateResponse response = (CartUpdateResponse)o;
        host.dismissLoadingDialog();
        // A null value only dismisses the dialog.
        if (response != null) {
            if (response.success)
                host.openOrderHistory(response.orderId);
            else
                CardUtils.showTitledDialog("Payment Error", response.message, host.getContext());
            host.viewModel.clearCouponResult();
        }
    }
}
