/*
 * Starts the payment flow when a header view is clicked. The header's tag must be a
 * SearchSettings. The listener stores the header and a new PaymentProcess on the owning
 * OnlineCardsAdapter, then calls confirmSubscribe.
 */
package com.synera.cards.client.adapters;

import android.view.View;

import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.utils.PaymentProcess;

class RenewPaymentClickListener implements View.OnClickListener {

    final OnlineCardsAdapter owner;

    RenewPaymentClickListener(OnlineCardsAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View header) {

        this.owner.headerView = header;
        SearchSettings settings = (SearchSettings) header.getTag();
        this.owner.paymentProcess = new PaymentProcess(this.owner.context, settings, this.owner.callback);
        this.owner.paymentProcess.confirmSubscribe();
    }
}
