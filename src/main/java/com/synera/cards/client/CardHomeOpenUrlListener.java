/*
 * Dialog button handler that opens the last scanned QR code text as a URI through a chooser of
 * apps able to view it, then dismisses the dialog.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class CardHomeOpenUrlListener implements
		android.content.DialogInterface.OnClickListener {
	final CardHomeActivity activity;
	CardHomeOpenUrlListener(CardHomeActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(this.activity.lastQrCode));
        activity.startActivity(Intent.createChooser(i, "View"));
		dialog.dismiss();
	}
}
