package com.synera.cards.client;

import android.view.ViewTreeObserver;

/**
 * Waits for the first layout of the bottom bar, then posts ActivityRunnable, which animates the
 * welcome screen into its final constraints. It removes itself so the animation runs once.
 */
class WelcomeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final WelcomeActivity activity;

    WelcomeLayoutListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.bottomBar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        activity.bottomBar.post(new ActivityRunnable(this));
    }
}
