/*
 * Opens the card image as soon as a finger touches the view and consumes that down event; every
 * other touch action returns false and is left unconsumed.
 */
package com.synera.cards.client;

import android.view.MotionEvent;
import android.view.View;

class CardHomeTouchListener implements View.OnTouchListener {
    final CardHomeActivity activity;

    CardHomeTouchListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
        {
            activity.openCardImage();
            return true;
        }

        return false;
    }
}
