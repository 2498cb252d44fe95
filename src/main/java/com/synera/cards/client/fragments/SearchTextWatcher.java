/*
 * Saves the checkout note in CheckoutFragment's view model on every text change, passing the whole
 * current text; edits made while the view model is null are not saved by this watcher.
 */
package com.synera.cards.client.fragments;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final CheckoutFragment owner;

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (owner.viewModel != null)
            owner.viewModel.saveNote(s.toString());
    }

    @Override
    public void afterTextChanged(Editable s) {}

    SearchTextWatcher(CheckoutFragment owner_) {
        owner = owner_;
    }
}
