package com.synera.cards.client;

import android.view.View;

/**
 * The add button of the SMS test screen: starts the subscription of the screen's fixed card.
 */
class AddCardListener implements View.OnClickListener {
    final SMSActivity activity;

    AddCardListener(SMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.paymentProcess.confirmSubscribe();
    }
}
