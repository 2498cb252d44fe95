/*
 * Forwards every camera preview frame buffer to the frame processor of the owning
 * ScannerCameraSource, which queues the frame for detection.
 */
package com.synera.cards.client.utils;

import android.hardware.Camera;

class CameraPreviewCallback implements Camera.PreviewCallback {

    final ScannerCameraSource cameraSource;

    CameraPreviewCallback(ScannerCameraSource cameraSource, ReservedUtils reserved) {
        this.cameraSource = cameraSource;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        cameraSource.frameProcessor.receiveFrame(data, camera);
    }
}
