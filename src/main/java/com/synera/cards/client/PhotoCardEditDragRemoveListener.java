/*
 * Remove callback for the draggable photo list that does nothing, so removing a row changes no
 * data.
 */
package com.synera.cards.client;

import com.mobeta.android.dslv.DragSortListView;

class PhotoCardEditDragRemoveListener implements DragSortListView.RemoveListener {
	PhotoCardEditDragRemoveListener(PhotoCardEdit f) {
	}

	@Override
	public void remove(int id) {
	}
}
