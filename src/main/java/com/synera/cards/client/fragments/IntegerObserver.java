/*
 * Passes each new cart count straight to OrderListFragment.setCartCount, so a null value arrives
 * there as null.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

class IntegerObserver implements Observer {
    final OrderListFragment host;

    IntegerObserver(OrderListFragment host) {this.host = host;}

    @Override
    public void onChanged(@Nullable Object o) {
        Integer items = (Integer)o;
        host.setCartCount(items);
    }
}
