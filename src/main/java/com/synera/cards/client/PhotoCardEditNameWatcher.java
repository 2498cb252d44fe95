package com.synera.cards.client;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Saves the photo card name on every edit of the name field.
 */
class PhotoCardEditNameWatcher implements TextWatcher {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditNameWatcher(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		photoCardEdit.saveTitle(s.toString());
	}
}
