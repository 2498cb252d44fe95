package com.synera.cards.client.view;

/**
 * Called by DragAndSwipeListView when a row has been swiped away. Returns the pending dismissal
 * the undo popup can undo, or null when it cannot be undone.
 */
public interface OnDismissCallback {
    PendingDismissal createSwipeView(DragAndSwipeListView list, int position);
}
