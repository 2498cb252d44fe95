/*
 * Click handler that flips the camera between the front and back lenses, keeping the activity's
 * frontFacing flag and the camera view's facing in step.
 */
package com.synera.cards.client;

import android.view.View;

import com.otaliastudios.cameraview.controls.Facing;

class LongCameraFacingToggleListener implements View.OnClickListener {
	final LongCameraLegacyActivity activity;

	LongCameraFacingToggleListener(LongCameraLegacyActivity pActivity) {
		this.activity = pActivity;
	}

	@Override
	public void onClick(View v) {
		// Without a camera view the flag is left unchanged as well.
		if (activity.cameraView != null) {
			activity.frontFacing = !activity.frontFacing;
			if (activity.frontFacing)
				activity.cameraView.setFacing(Facing.FRONT);
			else 
				activity.cameraView.setFacing(Facing.BACK);
		}
	}
}
