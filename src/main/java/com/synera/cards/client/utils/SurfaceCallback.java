/*
 * Tracks whether the preview surface exists through CameraSourcePreview.surfaceReady and tries to
 * start the camera as soon as a surface is created. Permission and I/O failures from startIfReady
 * are logged, not rethrown, so the callback always returns normally.
 */
package com.synera.cards.client.utils;

import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

class SurfaceCallback implements SurfaceHolder.Callback {

    final CameraSourcePreview preview;

    SurfaceCallback(CameraSourcePreview preview, PreviewHolderToken tokens) {
        this.preview = preview;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surface) {
        // Set before startIfReady() is called, and cleared only in surfaceDestroyed.
        preview.surfaceReady = true;
        try {
            preview.startIfReady();
        } catch (SecurityException se) {
            Log.e("SurfaceCallback", "Do not have permission to start the camera", se);
        } catch (IOException e) {
            Log.e("SurfaceCallback", "Could not start camera source.", e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
        // This only clears the flag; nothing here stops the camera.
        preview.surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do
    }
}
