/*
 * Watches API results for CheckoutFragment. On a failed result it shows a "No connection" snackbar
 * whose RETRY action reloads payment options through PaymentOptionsRetryClickListener, then tells
 * the view model about the error.
 */
package com.synera.cards.client.fragments;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.utils.CardUtils;

class ErrorObserver implements Observer {
    final CheckoutFragment owner;

    @Override
    public void onChanged(@Nullable Object result) {
        ApiResult apiResult = (ApiResult) result;
        // Null results and codes -2 and 201 are ignored, so no snackbar appears for them.
        if (apiResult == null || apiResult.code == -2
                || apiResult.code
                == 201)
            return;

        final View mainContent = owner.getActivity().
                findViewById(android.R.id.content);

        owner.snackbar = CardUtils.showSnackbar(mainContent,
                "No connection", "RETRY", owner.getContext(),
                new PaymentOptionsRetryClickListener(this));
        owner.viewModel.notifyConnectionError();
    }

    ErrorObserver(CheckoutFragment owner_) {
        owner = owner_;
    }
}
