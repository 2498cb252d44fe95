/*
 * View click handler that forwards any click to the cards screen's refresh.
 */
package com.synera.cards.client;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final MycardsActivity activity;

    RefreshClickListener(MycardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.refreshCards();
    }
}
