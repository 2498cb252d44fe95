/*
 * Watches order API results for OrderDetailFragment: each non-null result whose code isn't -2
 * shows a snackbar with its message and a RETRY action, then reports a connection error to the
 * order view model.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.utils.CardUtils;

class OrderResultObserver implements Observer {
    final OrderDetailFragment fragment;

    OrderResultObserver(OrderDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onChanged(@Nullable Object s) {
        ApiResult result = (ApiResult) s;
        if (result != null && result.code != -2) {
            CardUtils.showSnackbar(fragment.rootView, result.message, "RETRY", fragment.getContext(), new ReloadClickListener(this));
            fragment.orderViewModel.notifyConnectionError();
        }
    }
}
