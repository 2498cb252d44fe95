package com.synera.cards.client.fragments;

import android.view.View;

/**
 * Retry button handler that reloads the owning OrderListFragment through onRefresh.
 */
class RetryClickListener2 implements View.OnClickListener {
    final ConnectionObserver owner;

    RetryClickListener2(ConnectionObserver connectionObserver) {
        this.owner = connectionObserver;
    }

    @Override
    public void onClick(View view) {
        this.owner.fragment.onRefresh();
    }
}
