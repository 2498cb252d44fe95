package com.synera.cards.client;

import android.view.View;

/**
 * Layout-change listener on CardHomeActivity's content block. Nothing is done on a change.
 */
class HomeContentLayoutListener implements View.OnLayoutChangeListener {
    final CardHomeActivity activity;

    HomeContentLayoutListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
    }
}
