/*
 * On click, calls startCheckout on the host OrderListFragment; the listener keeps no state of its
 * own.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class ClickToRefreshListener implements View.OnClickListener {
    final OrderListFragment host;

    ClickToRefreshListener(OrderListFragment host) {this.host = host;}

    @Override
    public void onClick(View v) {
        host.startCheckout();
    }
}
