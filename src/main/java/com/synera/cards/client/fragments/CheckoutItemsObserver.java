/*
 * Reacts to changes in the checkout item list by switching CheckoutFragment between an empty
 * message and a list backed by a new CheckoutAdapter. It remembers the last edge decoration it
 * added, so each update replaces that decoration rather than stacking another, and the pay button
 * is enabled only while items exist.
 */
package com.synera.cards.client.fragments;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.adapters.CheckoutAdapter;
import com.synera.cards.client.view.ScrollEdgeDecoration;

import java.util.List;

class CheckoutItemsObserver implements Observer {
    final CheckoutFragment owner;
    private ScrollEdgeDecoration edgeDecoration;

    @Override
    public void onChanged(@Nullable Object items) {
        List checkoutList = (List) items;

        // A null or empty list hides the list, shows "No items" and disables paying, while the
        // previous adapter and decoration are left in place.
        if (checkoutList == null || checkoutList.size() <= 0)
        {
            owner.itemList.setVisibility(View.GONE);
            owner.emptyView.setVisibility(View.VISIBLE);
            owner.emptyView.setText("No items");
            owner.payButton.setEnabled(false);
            return;
        }
        owner.emptyView.setVisibility(View.GONE);
        owner.noteHelper = new CheckoutAdapter(
                owner.activity, checkoutList, owner.messageCallback);

        // Removing the old decoration first keeps this observer's decorations from piling up on
        // the list across updates.
        if (edgeDecoration != null) {
            owner.itemList.removeItemDecoration(edgeDecoration);
        }
        edgeDecoration = new ScrollEdgeDecoration(owner.panelListener);
        owner.itemList.addItemDecoration(edgeDecoration);

        owner.payButton.setEnabled(true);

        owner.itemList.setVisibility(View.VISIBLE);
        owner.itemList.setAdapter(owner.noteHelper);
    }

    CheckoutItemsObserver(CheckoutFragment owner_) {
        owner = owner_;
    }
}
