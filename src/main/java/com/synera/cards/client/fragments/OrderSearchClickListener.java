/*
 * Handles the search button: when searchActive is set because the field holds text, the field is
 * cleared before the search is submitted.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class OrderSearchClickListener implements View.OnClickListener {
    final OrderListFragment owner;

    @Override
    public void onClick(View view) {
        if (owner.searchActive)
            owner.searchText.setText("");
        owner.submitSearch(owner.searchText);
    }

    OrderSearchClickListener(OrderListFragment owner_) {
        owner = owner_;
    }
}
