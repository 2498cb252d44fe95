/*
 * Dialog button handler that calls discardTempCard on the card editor, ignoring which button of
 * the dialog fired.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class PhotoCardEditDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final PhotoCardEdit photoCardEdit;

	PhotoCardEditDialogListener(PhotoCardEdit f) {
		this.photoCardEdit = f;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		photoCardEdit.discardTempCard();
	}
}
