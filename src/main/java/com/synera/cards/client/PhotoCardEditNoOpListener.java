/*
 * Dialog button handler that does nothing, leaving the dialog's own default behaviour on click.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class PhotoCardEditNoOpListener implements
		android.content.DialogInterface.OnClickListener {
	PhotoCardEditNoOpListener(PhotoCardEdit f) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}
}
