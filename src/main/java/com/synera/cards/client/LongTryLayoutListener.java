/*
 * Copies the output layout's on-screen position into containerLocation after every layout pass;
 * LongTryTouchListener uses its x value to clamp dragging.
 */
package com.synera.cards.client;

import android.view.ViewTreeObserver;

class LongTryLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final LongTryActivity activity;

    LongTryLayoutListener(LongTryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.outputLayout.getLocationOnScreen(activity.containerLocation);
    }
}
