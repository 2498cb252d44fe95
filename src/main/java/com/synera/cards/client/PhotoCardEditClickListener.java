/*
 * Click handler that starts picking a photo for the card being edited, through pickPhoto.
 */
package com.synera.cards.client;

import android.view.View;

class PhotoCardEditClickListener implements View.OnClickListener {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditClickListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void onClick(View v) {
		photoCardEdit.pickPhoto();
	}
}
