/*
 * Drop handler for the draggable photo list that moves the item from one position to another in
 * the adapter, then refreshes the list.
 */
package com.synera.cards.client;

import com.mobeta.android.dslv.DragSortListView;

class PhotoCardEditDragListener implements DragSortListView.DropListener {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditDragListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void drop(int from, int to) {
		photoCardEdit.photoAdapter.moveCard(from, to);
		photoCardEdit.photoAdapter.notifyDataSetChanged();
	}
}
