/*
 * Click handler that finishes the camera activity, closing the screen with no other cleanup of its
 * own.
 */
package com.synera.cards.client;

import android.view.View;

class LongCameraCloseListener implements View.OnClickListener {
	final LongCameraLegacyActivity activity;

	LongCameraCloseListener(LongCameraLegacyActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
