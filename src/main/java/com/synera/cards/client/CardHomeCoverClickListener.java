/*
 * Opens the card image through the activity whenever the view it is attached to is clicked.
 */
package com.synera.cards.client;

import android.view.View;

class CardHomeCoverClickListener implements View.OnClickListener {
    final CardHomeActivity activity;

    CardHomeCoverClickListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openCardImage();
    }
}
