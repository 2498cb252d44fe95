package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.utils.CardUtils;

class TotalObserver implements Observer {
    final ReviewCheckoutFragment host;

    TotalObserver(ReviewCheckoutFragment host) {this.host = host;}

    @Override
    public void onChanged(@Nullable Object o) {
        // The total may be null. formatPriceSafe receives it unchanged, together with the cart's
        // currency code.
        Float items = (Float)o;
        // Displayed as "Total: " followed by the formatted price.
        host.totalPrice.setText(String.format("Total: %s", CardUtils.formatPriceSafe(host.activity, items, host.viewModel.getCustomerNote())));
    }
}
