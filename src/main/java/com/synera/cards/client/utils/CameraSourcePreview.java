/*
 * Hosts a camera preview in a single full-size SurfaceView and starts a ScannerCameraSource on
 * that surface only once both a start has been requested and surfaceReady is true. start records
 * the source and raises the request flag. startIfReady runs the source on the surface holder and
 * clears the flag, so each request starts the source at most once. onLayout sizes the surface and
 * retries a pending start, logging permission and I/O failures instead of throwing. surfaceReady
 * is package-visible, and this class only sets it to false.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;

import androidx.annotation.RequiresPermission;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
    private Context context;
    private ScannerCameraSource cameraSource;
    /**
     * True from a start with a non-null source until the source actually starts, so a request made
     * before the surface is ready is carried over to a later layout.
     */
    private boolean startRequested;
    boolean surfaceReady;
    private SurfaceView surfaceView;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.startRequested = false;
        this.surfaceReady = false;
        this.surfaceView = new SurfaceView(context);
        this.surfaceView.getHolder().addCallback(new SurfaceCallback(this, null));
        addView(this.surfaceView);
    }

    @RequiresPermission("android.permission.CAMERA")
    final void startIfReady() throws IOException {
        if (this.startRequested && this.surfaceReady) {
            this.cameraSource.start(this.surfaceView.getHolder());
            this.startRequested = false;
        }
    }

    public void stop() {
        ScannerCameraSource cameraSource = this.cameraSource;
        if (cameraSource != null)
            cameraSource.stop();
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        ScannerCameraSource cameraSource = this.cameraSource;
        if (cameraSource != null) {
            com.google.android.gms.common.images.Size previewSize = cameraSource.getPreviewSize();
            if (previewSize != null) {
                previewSize.getWidth();
                previewSize.getHeight();
            }
        }
        if (this.context.getResources().getConfiguration().orientation == 2);

        int i5 = i3 - i;
        int i6 = i4 - i2;
        // Every child gets this view's full size at its own origin; for example, bounds (10, 20,
        // 310, 420) lay each child out at (0, 0, 300, 400).
        for (int i7 = 0; i7 < getChildCount(); i7++)
            getChildAt(i7).layout(0, 0, i5, i6);
        // Layout retries a pending start. Permission and I/O failures are logged here.
        try {
            startIfReady();
        } catch(SecurityException e) {
            Log.e("CameraSourcePreview", "Do not have permission to start the camera", e);
        } catch(IOException e) {
            Log.e("CameraSourcePreview", "Could not start camera source.", e);
        }
    }

    @RequiresPermission("android.permission.CAMERA")
    public void start(ScannerCameraSource cameraSource) throws IOException {
        // A null source stops the current one and then clears the field without releasing it; a
        // non-null source replaces the field without stopping the previous one.
        if (cameraSource == null)
            stop();
        this.cameraSource = cameraSource;
        if (this.cameraSource != null) {
            this.startRequested = true;
            startIfReady();
        }
    }

    /**
     * Dropping the reference after release makes later stop and onLayout calls do nothing until
     * start is given a new source.
     */
    public void release() {
        ScannerCameraSource cameraSource = this.cameraSource;
        if (cameraSource != null) {
            cameraSource.release();
            this.cameraSource = null;
        }
    }
}
