package com.synera.cards.client.view;

import android.view.View;

/*
 * Animator listener that collapses the swiped list item.
 */
class SwipeDismissAnimator extends c.b.a.c_2 {

    final DragAndSwipeListView list;
    final View view;
    final View backgroundView;
    /**
     * Captured when the dismiss starts and passed to animateCollapse.
     */
    final int position;

    SwipeDismissAnimator(DragAndSwipeListView dragAndSwipeListView, View swipeItemView,
                         View bgView, int itemPosition) {
        list = dragAndSwipeListView;
        view = swipeItemView;
        backgroundView = bgView;
        position = itemPosition;
    }
    @Override
    public void d(c.b.a.b_2 animation) {
        // Collapses the swiped row using the views and position captured at construction.
        list.animateCollapse(view, backgroundView, position);
    }

}
