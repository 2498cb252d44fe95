/*
 * Dismiss callback for a drag-and-swipe list that, for each swiped position, creates a
 * PhotoCardEditRowInserter bound to the shared PhotoCardEdit and that position as the pending
 * dismissal.
 */
package com.synera.cards.client;

import com.synera.cards.client.view.DragAndSwipeListView;
import com.synera.cards.client.view.OnDismissCallback;
import com.synera.cards.client.view.PendingDismissal;

class PhotoCardSwipeFactory implements OnDismissCallback {

    private final PhotoCardEdit edit;

    PhotoCardSwipeFactory(PhotoCardEdit edit) {
        this.edit = edit;
    }

    @Override
    public PendingDismissal createSwipeView(DragAndSwipeListView listView, int viewPosition) {
        return new PhotoCardEditRowInserter(edit, viewPosition);
    }
}
