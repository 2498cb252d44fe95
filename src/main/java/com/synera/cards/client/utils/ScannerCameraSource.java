/*
 * Drives a back- or front-facing camera through the older android.hardware.Camera API for QR
 * scanning. start, under cameraLock, builds the camera in createCamera, which picks the closest
 * preview size and frame-rate range, sets rotation, focus and flash, and queues four preview
 * buffers registered in frameBuffers. It then starts the preview and a thread running
 * frameProcessor. stop undoes this in reverse: it ends and joins that thread before clearing the
 * buffers and releasing the camera, and release also calls frameProcessor's own release. The
 * settings fields are read only when a camera is created.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import androidx.annotation.RequiresPermission;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Camera preview source for the QR scanner. CameraSourceBuilder fills in its settings; start opens
 * the camera, shows the preview on a surface and hands each preview buffer to frameProcessor on
 * its own thread.
 */
public class ScannerCameraSource {
    /**
     * Used by setRotation to reach the window manager, so it must be set before start.
     */
    Context context;
    /**
     * Requested preview rate in frames per second; selectFpsRange turns it into the camera's
     * thousandths, so 30.0 becomes 30000.
     */
    float fps = 30.0f;
    /**
     * Null keeps the camera's own mode, and a mode the camera does not list is ignored too; the
     * same holds for flashMode.
     */
    String focusMode = null;
    String flashMode = null;
    /**
     * Requested preview size in pixels; selectSizes takes the nearest supported size, which need
     * not be this one.
     */
    int previewWidth = 1024;
    int previewHeight = 768;
    /**
     * Holds a facing constant, not a camera index; findCameraId turns it into the index of the
     * first camera with that facing.
     */
    int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    FrameProcessingRunnable frameProcessor;

    /**
     * Guards camera and processingThread so that start, stop and release do not interleave.
     */
    private final Object cameraLock = new Object();
    Camera camera;
    /**
     * Set by createCamera; null before the first start and kept after stop.
     */
    Size previewSize;
    /**
     * Frame rotation in Frame.ROTATION_* units (0 to 3).
     */
    int rotation;
    /**
     * Keyed by the array itself: byte arrays use identity hashing, so only the exact arrays made
     * by createPreviewBuffer are found here.
     */
    Map<byte[], ByteBuffer> frameBuffers = new HashMap<>();
    private Thread processingThread;

    ScannerCameraSource(ReservedUtils reserved) {
    }

    @RequiresPermission("android.permission.CAMERA")
    public ScannerCameraSource start(SurfaceHolder surfaceHolder) throws IOException {
        synchronized (cameraLock) {
            // A second start while a camera is open leaves everything as it is.
            if (camera != null) {
                return this;
            }
            camera = createCamera();
            // The surface is attached before startPreview so the frames have somewhere to be
            // shown.
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();

            processingThread = new Thread(frameProcessor);
            // Marked active before the thread starts, so the flag is already set when the thread
            // begins running.
            frameProcessor.setActive(true);
            processingThread.start();
        }
        return this;
    }

    public void stop() {
        synchronized (cameraLock) {
            // Deactivating and then joining lets the processing thread finish before the buffers
            // are cleared and the camera is released. Calling stop without a start only clears the
            // buffers, but frameProcessor must not be null.
            frameProcessor.setActive(false);
            if (processingThread != null) {
                try {
                    processingThread.join();
                } catch (InterruptedException e) {
                }
                processingThread = null;
            }
            frameBuffers.clear();
            if (camera != null) {
                camera.stopPreview();
                // The buffer callback is removed before release, so the camera delivers no more
                // frames to it.
                camera.setPreviewCallbackWithBuffer(null);
                camera.release();
                camera = null;
            }
        }
    }

    public void release() {
        synchronized (cameraLock) {
            // stop takes cameraLock again, which does not block because Java monitors are
            // reentrant.
            stop();
            frameProcessor.release();
        }
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    private Camera createCamera() throws IOException {
        int id = findCameraId(cameraId);
        if (id == -1) {
            throw new IOException("Could not find requested camera.");
        }
        Camera newCamera = Camera.open(id);

        // A null result here or from selectFpsRange ends start with an IOException.
        PreviewSizes sizes = selectSizes(newCamera, previewWidth, previewHeight);
        if (sizes == null) {
            throw new IOException("Could not find suitable preview size.");
        }
        previewSize = sizes.getFirstSize();
        int[] fpsRange = selectFpsRange(newCamera, fps);
        if (fpsRange == null) {
            throw new IOException("Could not find suitable preview frames per second range.");
        }

        Camera.Parameters parameters = newCamera.getParameters();
        // The picture size is set only when one with a matching aspect ratio was found.
        Size pictureSize = sizes.getSecondSize();
        if (pictureSize != null) {
            parameters.setPictureSize(pictureSize.getWidth(), pictureSize.getHeight());
        }
        parameters.setPreviewSize(previewSize.getWidth(), previewSize.getHeight());
        parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
        // NV21 is the format that createPreviewBuffer sizes its buffers for.
        parameters.setPreviewFormat(ImageFormat.NV21);

        // The rotation goes onto parameters before setParameters below, so it is applied together
        // with the other settings.
        setRotation(newCamera, parameters, id);

        if (focusMode != null && parameters.getSupportedFocusModes() != null
                && parameters.getSupportedFocusModes().contains(focusMode)) {
            parameters.setFocusMode(focusMode);
        }
        if (flashMode != null && parameters.getSupportedFlashModes() != null
                && parameters.getSupportedFlashModes().contains(flashMode)) {
            parameters.setFlashMode(flashMode);
        }
        // Changes made to the Parameters object take effect only through this call.
        newCamera.setParameters(parameters);

        // Four buffers: one being filled, one being detected, and two spare.
        newCamera.setPreviewCallbackWithBuffer(new CameraPreviewCallback(this, null));
        // Buffers are queued after the callback is set, and createPreviewBuffer also records each
        // of them in frameBuffers.
        for (int i = 0; i < 4; i++) {
            newCamera.addCallbackBuffer(createPreviewBuffer(previewSize));
        }
        return newCamera;
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // Cameras are tried in index order, and the first match wins.
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Picks the preview size closest to the requested one, paired with a picture size of the same
     * aspect ratio where the camera has one.
     */
    private static PreviewSizes selectSizes(Camera camera, int width, int height) {
        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> pictureSizes = parameters.getSupportedPictureSizes();
        PreviewSizes best = null;
        int minDiff = Integer.MAX_VALUE;
        // Each size scores the sum of its width and height differences, and a later size must
        // score strictly lower to win, so ties keep the earlier size. With 1024 by 768 requested,
        // 1280 by 720 scores 256 + 48 = 304 and beats 800 by 600, which scores 224 + 168 = 392.
        for (Camera.Size preview : previewSizes) {
            float ratio = (float) preview.width / (float) preview.height;
            Camera.Size picture = null;
            if (pictureSizes != null) {
                // Takes the first picture size whose width-to-height ratio is within 0.01 of the
                // preview's; picture stays null when none matches.
                for (Camera.Size candidate : pictureSizes) {
                    float pictureRatio = (float) candidate.width / (float) candidate.height;
                    if (Math.abs(ratio - pictureRatio) < 0.01f) {
                        picture = candidate;
                        break;
                    }
                }
            }
            int diff = Math.abs(preview.width - width) + Math.abs(preview.height - height);
            if (diff < minDiff) {
                best = new PreviewSizes(preview, picture);
                minDiff = diff;
            }
        }
        // Null only when the camera lists no preview sizes.
        return best;
    }

    /**
     * Picks the supported range whose bounds are closest to the requested rate.
     */
    private static int[] selectFpsRange(Camera camera, float desiredFps) {
        // The camera lists its ranges in thousandths of a frame per second.
        int desired = (int) (desiredFps * 1000.0f);
        int[] selected = null;
        int minDiff = Integer.MAX_VALUE;
        for (int[] range : camera.getParameters().getSupportedPreviewFpsRange()) {
            // For a request of 30000, the range [15000, 30000] scores 15000 and [30000, 30000]
            // scores 0, so the fixed 30 fps range wins; ties keep the earlier range.
            int diff = Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX])
                    + Math.abs(desired - range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            if (diff < minDiff) {
                selected = range;
                minDiff = diff;
            }
        }
        return selected;
    }

    /**
     * Turns the preview to the display orientation and records the matching frame rotation.
     */
    private void setRotation(Camera camera, Camera.Parameters parameters, int id) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(id, cameraInfo);
        int angle;
        int displayAngle;
        // The front camera's image is mirrored, so the preview is turned the other way: with
        // orientation 270 and the display at 0, angle is 270 and the preview turns by 90.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (cameraInfo.orientation + degrees) % 360;
            displayAngle = (360 - angle) % 360;
        } else {
            // For a back camera with orientation 90 and the display at 0, angle and displayAngle
            // are both 90.
            angle = (cameraInfo.orientation - degrees + 360) % 360;
            displayAngle = angle;
        }
        // angle is a multiple of 90 below 360, so rotation is 0 to 3; in the back-camera example,
        // 90 gives 1.
        rotation = angle / 90;
        camera.setDisplayOrientation(displayAngle);
        // This angle is the rotation recorded for captured pictures, while setDisplayOrientation
        // above turns only the preview.
        parameters.setRotation(angle);
    }

    /**
     * One NV21 buffer, registered in frameBuffers so FrameProcessingRunnable accepts it.
     */
    private byte[] createPreviewBuffer(Size size) {
        // NV21 uses 12 bits per pixel, so 1024 by 768 gives 9437184 bits, which is 1179648 bytes,
        // plus one spare byte for 1179649. The bit count is a long so that it does not overflow.
        int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
        long sizeInBits = (long) size.getHeight() * size.getWidth() * bitsPerPixel;
        int bufferSize = (int) Math.ceil(sizeInBits / 8.0d) + 1;
        byte[] byteArray = new byte[bufferSize];
        ByteBuffer buffer = ByteBuffer.wrap(byteArray);
        frameBuffers.put(byteArray, buffer);
        return byteArray;
    }
}
