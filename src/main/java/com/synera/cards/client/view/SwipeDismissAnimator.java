package com.synera.cards.client.view;

import android.view.View;

/*
 * Animator listener that collapses the swiped list item.
 */
class SwipeDismissAnimator extends com.nineoldandroids.animation.AnimatorListenerAdapter {

    final DragAndSwipeListView list;
    final View view;
    final View backgroundView;
    final int position;

    /**
     * Holds the swiped row, its background view and its position until the animation ends.
     */
    SwipeDismissAnimator(DragAndSwipeListView dragAndSwipeListView, View swipeItemView,
                         View bgView, int itemPosition) {
        list = dragAndSwipeListView;
        view = swipeItemView;
        backgroundView = bgView;
        position = itemPosition;
    }
    @Override
    public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
        // When the animation finishes, the list's animateCollapse does the collapse, using the
        // values captured in the constructor.
        list.animateCollapse(view, backgroundView, position);
    }

}
