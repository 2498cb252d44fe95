package com.synera.cards.client;

import android.view.View;

/**
 * Every click on the attached view opens the card image.
 */
class CardHomeClickListener2 implements View.OnClickListener {
    final CardHomeActivity activity;

    CardHomeClickListener2(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.openCardImage();
    }
}
