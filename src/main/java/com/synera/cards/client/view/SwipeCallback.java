package com.synera.cards.client.view;

/**
 * Decides whether the row at a position of DragAndSwipeListView may be swiped.
 */
public interface SwipeCallback {
    boolean canSwipe(DragAndSwipeListView list, int position);
}
