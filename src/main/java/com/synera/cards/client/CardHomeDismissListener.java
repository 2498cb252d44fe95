/*
 * Dialog button handler for the card home screen that only dismisses the dialog it belongs to.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class CardHomeDismissListener implements
		android.content.DialogInterface.OnClickListener {
	CardHomeDismissListener(CardHomeActivity a) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
