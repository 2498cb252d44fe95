/*
 * Dialog click handler that ends the plastic-binding flow by calling finishBinding(false) on the
 * activity, whichever dialog button was pressed.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class BindPlasticDialogListener implements
		android.content.DialogInterface.OnClickListener {
	final BindPlasticActivity bindPlasticActivity;
	BindPlasticDialogListener(BindPlasticActivity bindPlasticActivity) {
		this.bindPlasticActivity = bindPlasticActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		bindPlasticActivity.finishBinding(false);
	}
}
