/*
 * Camera callback that writes each taken picture's bytes to previewImagetmp.jpg in the cache
 * directory, replacing any earlier picture, then opens the preview screen with the activity's
 * product extras if they are set.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.util.Log;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.PictureResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class LongCameraPictureSaver extends CameraListener {
	final LongCameraLegacyActivity activity;

	LongCameraPictureSaver(LongCameraLegacyActivity pActivity) {
		activity = pActivity;
	}

	@Override
	public void onPictureTaken(PictureResult result) {
		byte[] bdata = result.getData();
		File file = new File(activity.getCacheDir() + "/previewImagetmp.jpg");
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			output.write(bdata);
			output.close();
			// The preview starts only after the file is fully written and closed, so it never
			// reads a partial write from here; a write failure logs a warning and skips the
			// preview.
			Intent previewIntent = new Intent(activity.context,
					LongPreviewActivity.class);
			if (activity.productExtras != null)
				previewIntent.putExtras(activity.productExtras);
			activity.startActivity(previewIntent);
		} catch (IOException e) {
			Log.w("AndroidCameraApi", "Cannot write to " + file, e);
		} finally {
			// Closes the stream on the failure path; after success, closing a file stream a second
			// time has no effect.
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
