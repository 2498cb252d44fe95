/*
 * Retry-button listener that switches the owning CardPointFragment to serial mode, then asks it
 * for a camera scan.
 */
package com.synera.cards.client.fragments;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final CardPointFragment owner;

    RetryClickListener(CardPointFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.serialMode = true;
        owner.requestCameraScan();
    }
}
