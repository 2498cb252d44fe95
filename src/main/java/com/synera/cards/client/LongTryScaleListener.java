/*
 * Passes each pinch step's scale factor to the overlay; returning true makes the detector measure
 * the next factor from this event rather than from the gesture's start.
 */
package com.synera.cards.client;

import android.view.ScaleGestureDetector;

class LongTryScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final LongTryActivity activity;

    LongTryScaleListener(LongTryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector)
    {
        activity.scaleOverlay(detector.getScaleFactor());
        return true;
    }
}
