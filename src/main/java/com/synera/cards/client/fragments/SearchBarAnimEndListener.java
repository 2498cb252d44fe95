/*
 * Calls OrderListFragment.scheduleHide after the base adapter's callback once the animation ends,
 * so hiding is only scheduled after the animation has finished.
 */
package com.synera.cards.client.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class SearchBarAnimEndListener extends AnimatorListenerAdapter {
    final OrderListFragment owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.scheduleHide();
    }

    SearchBarAnimEndListener(OrderListFragment owner_) {
        owner = owner_;
    }
}
