/*
 * Runnable that, when run, asks the camera activity to start the camera if permission allows.
 */
package com.synera.cards.client;

class LongCameraDelayedAction implements Runnable {
	final LongCameraLegacyActivity activity;

	LongCameraDelayedAction(LongCameraLegacyActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public void run() {
		activity.startCameraIfPermitted();
	}
}
