package com.synera.cards.client.utils;

import android.content.Context;

import java.util.Objects;

/**
 * Fills in a ScannerCameraSource by setting its fields directly. build() returns that same
 * instance instead of a copy.
 */
public class CameraSourceBuilder {
    private final com.google.android.gms.vision.Detector<?> detector;
    private ScannerCameraSource config = new ScannerCameraSource(null);

    /**
     * Creates a camera source builder with the supplied context and detector.
     */
    public CameraSourceBuilder(Context context, com.google.android.gms.vision.Detector<?> detector) {
        if (context == null) {
            throw new IllegalArgumentException("No context supplied.");
        }
        if (detector == null) {
            throw new IllegalArgumentException("No detector supplied.");
        }

        this.detector = detector;
        config.context = context;
    }

    /**
     * Sets the requested frame rate in frames per second.
     */
    public CameraSourceBuilder setFps(float fps) {
        // Zero and negative rates are rejected; any positive value is stored unchanged.
        if (fps <= 0) {
            throw new IllegalArgumentException("Invalid fps: " + fps);
        }
        config.fps = fps;
        return this;
    }

    /**
     * Sets the focus mode, one of the {@link android.hardware.Camera.Parameters} focus modes.
     */
    public CameraSourceBuilder setFocusMode(String mode) {
        // The mode string is stored without checking it against the modes listed.
        config.focusMode = mode;
        return this;
    }

    /**
     * Sets the flash mode, one of the {@link android.hardware.Camera.Parameters} flash modes.
     */
    public CameraSourceBuilder setFlashMode(String mode) {
        config.flashMode = mode;
        return this;
    }

    /**
     * Sets the desired width and height of the camera frames in pixels.
     */
    public CameraSourceBuilder setRequestedPreviewSize(int width, int height) {
        // Restrict the requested range to something within the realm of possibility.
        final int MAX = 1000000;
        // Each side must be from 1 to 1,000,000 pixels. For example, 1280x720 is accepted, while
        // 0x720 and 1280x2000000 throw.
        if ((width <= 0) || (width > MAX) || (height <= 0) || (height > MAX)) {
            throw new IllegalArgumentException("Invalid preview size: " + width + "x" + height);
        }
        config.previewWidth = width;
        config.previewHeight = height;
        return this;
    }

    /**
     * Sets the camera to use (0 or 1).
     */
    public CameraSourceBuilder setFacing(int facing) {
        // Only 0 and 1 are accepted, and the value is stored as cameraId.
        if ((facing != 0) && (facing != 1)) {
            throw new IllegalArgumentException("Invalid camera: " + facing);
        }
        config.cameraId = facing;
        return this;
    }

    /**
     * Creates an instance of the camera source.
     */
    public ScannerCameraSource build() {
        // Calling build() again replaces the frameProcessor on the same source object. The config
        // field is initialised at declaration, so requireNonNull does not throw here.
        config.frameProcessor = new FrameProcessingRunnable(Objects.requireNonNull(config), detector);
        return config;
    }
}
