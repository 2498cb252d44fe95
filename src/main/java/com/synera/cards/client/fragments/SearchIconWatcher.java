/*
 * Keeps OrderListFragment's searchActive flag and search button icon in step with whether the
 * search field holds text; OrderSearchClickListener reads that flag to decide whether a click
 * clears the field.
 */
package com.synera.cards.client.fragments;

import android.text.Editable;
import android.text.TextWatcher;

import com.synera.cards.megold.R;

class SearchIconWatcher implements TextWatcher {
    final OrderListFragment owner;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Show the clear icon while there is text, the search icon otherwise.
        if (s.length() > 0) {
            // Runs on every edit, so typing the first character sets the flag to true and deleting
            // the last one sets it back to false.
            owner.searchActive = true;
            owner.tintButton(
                    owner.searchButton, R.drawable.ic_clear_search);
        } else {
            owner.searchActive = false;
            owner.tintButton(
                    owner.searchButton, R.drawable.ic_shop_search);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {}

    SearchIconWatcher(OrderListFragment owner_) {
        owner = owner_;
    }
}
