/*
 * Rotates the overlay by each rotation gesture's angle around the focus point that
 * LongTryTouchListener stores, and reports every rotation event as handled.
 */
package com.synera.cards.client;

class LongTryGestureListener extends RotationListener {
    final LongTryActivity activity;

    LongTryGestureListener(LongTryActivity activity, LongTryFinishReceiver longTryFinishReceiver) {
        this.activity = activity;
    }

    @Override
    public boolean onRotate(RotationGestureDetector detector)
    {
        activity.rotateOverlay(detector.getAngle(), activity.focusX, activity.focusY);
        return true;
    }
}
