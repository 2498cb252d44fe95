package com.synera.cards.client.fragments;

import android.view.View;

/**
 * Handles the RETRY action of the connection snackbar by asking the order list fragment, reached
 * through the owning ConnectionObserver, to refresh.
 */
class OrderListRetryClickListener implements View.OnClickListener {
    final ConnectionObserver owner;

    OrderListRetryClickListener(ConnectionObserver connectionObserver) {
        this.owner = connectionObserver;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onRefresh();
    }
}
