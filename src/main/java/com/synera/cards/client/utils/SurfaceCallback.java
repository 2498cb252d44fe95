package com.synera.cards.client.utils;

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
        } catch (IOException e) {
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
        preview.surfaceReady = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do
    }
}
