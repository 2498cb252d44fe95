/*
 * Rebuilds the review list each time the observed orders change. It creates a new ReviewAdapter
 * from the fragment's activity and callbacks, swaps the scroll-edge decoration and attaches the
 * adapter. The fragment's itemList, activity, callbacks and listener fields must all be set before
 * the first update.
 */
package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.adapters.ReviewAdapter;
import com.synera.cards.client.view.ScrollEdgeDecoration;

import java.util.List;

class ItemsObserver implements Observer {
    final ReviewCheckoutFragment fragment;
    /**
     * The decoration from the previous update, kept so it can be removed before the next one is
     * added.
     */
    private ScrollEdgeDecoration edgeDecoration;

    ItemsObserver(ReviewCheckoutFragment reviewCheckoutFragment) {
        this.fragment = reviewCheckoutFragment;
    }

    @Override
    public void onChanged(@Nullable Object result) {
        List orders = (List) result;
        // The adapter is stored on the fragment, so other fragment code sees the adapter for the
        // latest list.
        fragment.checkoutHelper = new ReviewAdapter(fragment.activity, orders, fragment.callbacks);
        // Each update replaces the previous decoration, so only one is attached at a time.
        if (edgeDecoration != null) {
            fragment.itemList.removeItemDecoration(edgeDecoration);
        }
        edgeDecoration = new ScrollEdgeDecoration(fragment.listener);
        fragment.itemList.addItemDecoration(edgeDecoration);
        fragment.itemList.setAdapter(fragment.checkoutHelper);
    }
}
