/*
 * Dialog button handler that forwards any press to the information activity's onDialogAccept,
 * ignoring which button fired.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class InformationDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final InformationActivity activity;

	InformationDialogListener(InformationActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.onDialogAccept();
	}
}
