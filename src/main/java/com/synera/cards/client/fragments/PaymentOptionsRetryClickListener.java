/*
 * RETRY action of ErrorObserver's snackbar: it reaches through that observer to CheckoutFragment's
 * view model and asks it to load payment options again.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class PaymentOptionsRetryClickListener implements View.OnClickListener {
    final ErrorObserver owner;

    @Override
    public void onClick(View view) {
        owner.owner.viewModel.loadPaymentOptions();
    }

    PaymentOptionsRetryClickListener(ErrorObserver owner_) {
        owner = owner_;
    }
}
