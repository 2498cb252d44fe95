/*
 * Handles the keyboard's search action on the order list search field by closing the suggestion
 * drop-down and submitting the search.
 */
package com.synera.cards.client.fragments;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorActionListener implements
        TextView.OnEditorActionListener {
    final OrderListFragment owner;

    @Override
    public boolean onEditorAction(
            TextView view, int actionId,
            KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (owner.searchText != null)
                owner.searchText.dismissDropDown();
            // The event counts as consumed only when submitSearch returns true; other actions and
            // rejected searches return false, so default handling runs.
            if (owner.submitSearch(view))
                return true;
        }
        return false;
    }

    SearchEditorActionListener(OrderListFragment owner_) {
        owner = owner_;
    }
}
