package com.synera.cards.client.view;

import android.view.View;

/**
 * A row of DragAndSwipeListView whose collapse animation is running. Sorted by position,
 * highest first, so rows are dismissed from the bottom up.
 */
class PendingCollapse implements Comparable<PendingCollapse> {
    final DragAndSwipeListView list;
    final int position;
    final View swipeView;
    final View itemView;

    PendingCollapse(DragAndSwipeListView list, int position, View swipeView, View itemView) {
        this.list = list;
        this.position = position;
        this.swipeView = swipeView;
        this.itemView = itemView;
    }

    @Override
    public int compareTo(PendingCollapse other) {
        return other.position - position;
    }
}
