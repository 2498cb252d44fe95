package com.synera.cards.client.utils;

import android.annotation.SuppressLint;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;

/**
 * Feeds preview buffers, one at a time, to detector on the thread running run(). It holds at most
 * one pending frame, so when frames arrive faster than they are processed, the older one goes back
 * to the camera unprocessed.
 */
class FrameProcessingRunnable implements Runnable {

    /**
     * Guards running, pendingFrame, frameId and lastFrameTimeMs, which are shared between the
     * camera callback thread and run().
     */
    private final Object lock;

    private boolean running;
    private com.google.android.gms.vision.Detector<?> detector;
    private long startTimeMs;
    private long lastFrameTimeMs;

    private ByteBuffer pendingFrame;

    private int frameId;

    final ScannerCameraSource owner;

    /**
     * Constructor.
     */
    FrameProcessingRunnable(ScannerCameraSource owner,com.google.android.gms.vision.Detector<?> detector) {
        this.owner = owner;
        startTimeMs = SystemClock.elapsedRealtime();

        lock = new Object();
        running = true;
        frameId = 0;
        this.detector =  detector;
    }

    /**
     * Releases the underlying detector.
     */
    @SuppressLint("Assert")
    void release() {
        // Leaves detector null, so call this only after run() has returned, for example after
        // setActive(false).
        detector.release();
        detector = null;
    }

    /**
     * Marks the runnable as active/not active.  Signals any blocked threads to continue.
     */
    void setActive(boolean active) {
        synchronized (lock) {
            running = active;
            lock.notifyAll();
        }
    }

    /**
     * Sets the frame data received from the camera.  This adds the previous unused frame buffer (if
     * present) back to the camera, and keeps a pending reference to the frame data for future use.
     */
    void receiveFrame(byte[] data, Camera camera) {
        synchronized (lock) {
            if (pendingFrame != null) {
                // The older, unprocessed buffer is returned to the camera for refilling, so only
                // the newest frame waits.
                camera.addCallbackBuffer(pendingFrame.array());
                pendingFrame = null;
            }

            // Ignore frames whose buffer is not one of the known frame buffers.
            if (!owner.frameBuffers.containsKey(data)) {
                return;
            }

            // Timestamp and frame ID are maintained here for the detector.
            lastFrameTimeMs = SystemClock.elapsedRealtime() - startTimeMs;
            frameId++;

            pendingFrame = (ByteBuffer) owner.frameBuffers.get(data);

            // Notify the processor thread if it is waiting on the next frame (see below).
            lock.notifyAll();
        }
    }

    @Override
    public void run() {
        com.google.android.gms.vision.Frame frame;
        ByteBuffer data;

        while (true) {
            synchronized (lock) {
                while (running && (pendingFrame == null)) {
                    try {
                        // Wait for the next frame to be received from the camera, since we
                        // don't have it yet.
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the thread; any pendingFrame is left in place without
                        // being returned to the camera.
                        return;
                    }
                }

                if (!running) {
                    // Exit the loop once setActive(false) has been called.
                    return;
                }

                // Build the frame from the pending data, then hold onto the data locally and
                // clear pendingFrame so it can be handed back to the camera after detection.

                com.google.android.gms.vision.Frame.Builder builder = new com.google.android.gms.vision.Frame.Builder();

                builder.setImageData(pendingFrame,
                        owner.previewSize.getWidth(),
                        owner.previewSize.getHeight(), ImageFormat.NV21);

                builder.setId(frameId);
                builder.setTimestampMillis(lastFrameTimeMs);

                builder.setRotation(owner.rotation);

                frame = builder.build();

                data = pendingFrame;
                pendingFrame = null;
            }

            // The code below needs to run outside of synchronization, because this will allow
            // the camera to add pending frame(s) while we are running detection on the current
            // frame.
            try {
                // Anything thrown here is logged and the loop goes on, so one bad frame does not
                // end it. The finally block returns the buffer to the camera in every case.
                detector.receiveFrame(frame);
            } catch (Throwable t) {
                Log.e("FrameProcessingRunnable", "Exception thrown from receiver.", t);
            } finally {
                owner.camera.addCallbackBuffer(data.array());
            }
        }
    }


}
