/*
 * Click handler that calls stopCamera on the camera activity, whatever view was clicked.
 */
package com.synera.cards.client;

import android.view.View;

class LongCameraClickListener implements View.OnClickListener {
	final LongCameraLegacyActivity activity;

	LongCameraClickListener(LongCameraLegacyActivity a) {
		activity = a;
	}

	@Override
	public void onClick(View v) {
		activity.stopCamera();
	}
}
