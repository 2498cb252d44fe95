/*
 * Turns connection results from the order list's view model into a "No connection" snackbar with a
 * RETRY action. It runs for any non-null ApiResult whose code is not -2, and it then calls
 * reportFailure on the view model. The retry action reaches the fragment through
 * OrderListRetryClickListener.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.models.ApiResult;
import com.synera.cards.client.utils.CardUtils;

class ConnectionObserver implements Observer {
    final OrderListFragment fragment;

    ConnectionObserver(OrderListFragment orderListFragment) {
        this.fragment = orderListFragment;
    }

    @Override
    public void onChanged(@Nullable Object result) {
        ApiResult res = (ApiResult) result;
        if (res != null) {
            int code = res.code;
            // Only the code -2 is excluded; every other code shows the snackbar. For example, a
            // result with code 0 shows it and then reports a failure.
            if (code != -2) {
                // Requires the fragment to be attached, because getActivity is dereferenced
                // directly.
                CardUtils.showSnackbar(fragment.getActivity().findViewById(android.R.id.content),
                        "No connection", "RETRY", fragment.getContext(), new OrderListRetryClickListener(this));
                fragment.viewModel.reportFailure();
            }
        }
    }
}
