package com.synera.cards.client.view;

/**
 * A swiped-away row of DragAndSwipeListView that can still be undone from the undo popup.
 */
public abstract class PendingDismissal {

    public PendingDismissal() {
    }

    /**
     * Undoes the dismissal.
     */
    public abstract void onDismissed();

    /**
     * Short text naming the dismissed item, or null.
     */
    public String describe() {
        return null;
    }

    /**
     * Called once the dismissal can no longer be undone.
     */
    public void discard() {
    }
}
