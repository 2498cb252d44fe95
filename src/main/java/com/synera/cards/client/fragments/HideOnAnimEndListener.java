/*
 * Makes OrderListFragment's success view invisible once the animation it listens to ends;
 * INVISIBLE keeps the view's layout space, unlike GONE.
 */
package com.synera.cards.client.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class HideOnAnimEndListener extends AnimatorListenerAdapter {
    final OrderListFragment owner;

    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        owner.successView.setVisibility(View.INVISIBLE);
    }

    HideOnAnimEndListener(OrderListFragment owner_) {
        owner = owner_;
    }
}
