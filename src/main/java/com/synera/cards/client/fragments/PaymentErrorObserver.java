/*
 * Shows payment errors from an ApiResult in ReviewCheckoutFragment, after dismissing the loading
 * dialog for every value, null included.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.utils.CardUtils;

class PaymentErrorObserver implements Observer {
    final ReviewCheckoutFragment host;

    PaymentErrorObserver(ReviewCheckoutFragment host) {this.host = host;}

    @Override
    public void onChanged(@Nullable Object o) {
        ApiResult result = (ApiResult)o;
        host.dismissLoadingDialog();
        if (result != null) {
            // Code -2 shows no dialog; code 123 replaces the message with "No Connection", and
            // every error that is shown also calls the view model's notifyConnectionError.
            if (result.code != -2) {
                String msg = result.message;
                if (result.code == 123)
                    msg = "No Connection";
                CardUtils.showTitledDialog("Payment Error", msg, host.getContext());
                host.viewModel.notifyConnectionError();
            }
        }
    }
}
