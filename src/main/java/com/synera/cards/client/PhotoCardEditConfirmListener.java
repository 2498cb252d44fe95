/*
 * Dialog button handler that finishes the card editor through finishWithResult(false), whichever
 * button was pressed.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class PhotoCardEditConfirmListener implements DialogInterface.OnClickListener {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditConfirmListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		photoCardEdit.finishWithResult(false);
	}
}
