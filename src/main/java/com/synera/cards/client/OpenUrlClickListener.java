/*
 * Opens the activity's external URL through a chooser titled "View", then dismisses the dialog,
 * whichever button was pressed.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class OpenUrlClickListener implements DialogInterface.OnClickListener {
	
	final MycardsActivity activity;

	OpenUrlClickListener(MycardsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// externalUrl must be non-null, because Uri.parse throws on null.
		Intent wallet = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.externalUrl));
		activity.startActivity(Intent.createChooser(wallet, "View"));
		dialog.dismiss();
	}

}
