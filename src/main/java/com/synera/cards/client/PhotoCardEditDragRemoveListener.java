package com.synera.cards.client;

import com.mobeta.android.dslv.r;

class PhotoCardEditDragRemoveListener implements r {
	PhotoCardEditDragRemoveListener(PhotoCardEdit f) {
	}

	/**
	 * Remove callbacks leave the photo list unchanged.
	 */
	@Override
	public void remove(int id) {
	}
}
