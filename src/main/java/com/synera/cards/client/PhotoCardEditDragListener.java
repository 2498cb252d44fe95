package com.synera.cards.client;

import com.mobeta.android.dslv.n;

class PhotoCardEditDragListener implements n {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditDragListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void a(int from, int to) {
		// Applies the drag reorder to the adapter, then refreshes the list.
		photoCardEdit.photoAdapter.move(from, to);
		photoCardEdit.photoAdapter.notifyDataSetChanged();
	}
}
