/*
 * Attached to the collapse animator of one row, it writes the animator's current value into the
 * row's layout params on each frame and sets them back, which requests a new layout at that
 * height.
 */
package com.synera.cards.client.view;

import android.view.View;
import android.view.ViewGroup;

import com.nineoldandroids.animation.ValueAnimator;

/**
 * Applies each animated height to the collapsing row of DragAndSwipeListView.
 */
class CollapseUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    final DragAndSwipeListView list;
    final ViewGroup.LayoutParams layoutParams;
    final View itemView;

    CollapseUpdateListener(DragAndSwipeListView list, ViewGroup.LayoutParams layoutParams, View itemView) {
        this.list = list;
        this.layoutParams = layoutParams;
        this.itemView = itemView;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animator) {
        // The cast needs the animator to produce Integer values.
        layoutParams.height = (Integer) animator.getAnimatedValue();
        itemView.setLayoutParams(layoutParams);
    }
}
