/*
 * Pending dismissal that marks the given row id as the default position when constructed and
 * clears the default again once dismissed, each time refreshing the list and the add-photo button.
 */
package com.synera.cards.client;

import com.synera.cards.client.view.PendingDismissal;

class PhotoCardEditRowInserter extends PendingDismissal {

	final PhotoCardEdit photoCardEdit;

	public PhotoCardEditRowInserter(PhotoCardEdit f, int id) {
		this.photoCardEdit = f;
		f.photoAdapter.setDefaultPosition(id);
		f.photoAdapter.notifyDataSetChanged();
		f.updateAddPhotoButton();
	}

	@Override
	public void onDismissed() {
		photoCardEdit.photoAdapter.clearDefault();
		photoCardEdit.photoAdapter.notifyDataSetChanged();
		photoCardEdit.updateAddPhotoButton();
	}
}
