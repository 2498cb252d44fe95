/*
 * Dialog button handler that does nothing; its PointProductTarget argument is ignored.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	NoOpDialogClickListener(PointProductTarget target) {

	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}

}
