/*
 * Recenters the activity's image view after every layout pass by shifting it left by half of width
 * minus height, and down by that same half plus 24 dp.
 */
package com.synera.cards.client;

import android.view.ViewTreeObserver;

class ImageLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final OnlineCardImageActivity activity;

    ImageLayoutListener(OnlineCardImageActivity parent) {
        this.activity = parent;
    }

    @Override
    public void onGlobalLayout() {
        int width = activity.imageView.getWidth();
        int height = activity.imageView.getHeight();
        // For a 400 by 300 view the offset is 100, which gives a 50 px shift left and a shift down
        // of 50 px plus the dp amount.
        float offset = width - height;
        activity.imageView.setTranslationX(-0.5f * offset);
        // This is 24 dp in pixels, rounded to nearest; density 2.0 gives 48.
        int mBaseAlt = (int) (24 * activity.getResources().getDisplayMetrics().density
                + 0.5f);
        activity.imageView.setTranslationY(offset * 0.5f + mBaseAlt);
    }
}
