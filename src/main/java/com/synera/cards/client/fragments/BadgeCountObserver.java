/*
 * Observes a LiveData value and casts each update to Integer; the constructor keeps nothing from
 * the fragment passed in.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

class BadgeCountObserver implements Observer {
    BadgeCountObserver(OrderListFragment orderListFragment) {

    }

    @Override
    public void onChanged(@Nullable Object count) {
        Integer ok = (Integer) count;
    }
}
