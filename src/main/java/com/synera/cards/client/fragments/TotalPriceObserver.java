package com.synera.cards.client.fragments;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.synera.cards.client.utils.CardUtils;

class TotalPriceObserver implements Observer {
    final CheckoutFragment owner;

    @Override
    public void onChanged(@Nullable Object result) {
        // A null total is handed to formatPriceSafe as it is, along with the cart's currency
        // code.
        Float totalPrice = (Float) result;
        owner.totalPriceView.setText(
                String.format("Total: %s", CardUtils.formatPriceSafe(
                        owner.activity, totalPrice,
                        owner.viewModel.getCustomerNote())));
    }

    TotalPriceObserver(CheckoutFragment owner_) {
        owner = owner_;
    }
}
