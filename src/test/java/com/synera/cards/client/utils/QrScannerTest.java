/*
 * Exercises QrScannerActivity from the outside: the camera permission request and its refusal, a
 * preview frame carried through a test detector to the activity's result, a typed code, and the
 * image picker. The frame test wires the scanner's own preview, camera source and tracker factory
 * by hand and plays the camera's part through ShadowCamera.
 */
package com.synera.cards.client.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.SparseArray;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.synera.cards.client.AppTest;
import com.synera.cards.client.QrScannerActivity;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QrScannerTest {

    /**
     * Built with no intent and, unless a test grants it first, no camera permission; after setup()
     * the permission request is already on record.
     */
    private static QrScannerActivity openScanner() {
        return Robolectric.buildActivity(QrScannerActivity.class).setup().get();
    }

    @Test
    public void theCameraIsAskedForAndARefusalClosesTheScanner() {
        QrScannerActivity scanner = openScanner();
        ShadowActivity.PermissionsRequest asked = shadowOf(scanner).getLastRequestedPermission();
        assertEquals(2, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);

        // The refusal is reported under the same request code 2 the activity used.
        scanner.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(scanner.isFinishing());
    }

    /**
     * The Vision barcode detector is a device part (its module is not here), so a detector that
     * finds one QR code in any frame stands in for it; the rest is the scanner's: camera preview
     * buffer, frame thread, detector, tracker, result.
     */
    @Test
    public void aCameraFrameGoesThroughTheDetectorAndItsCodeIsTheResult() {
        // Permission and a back camera at index 0 are in place before the activity is built;
        // setFacing(0) below selects that facing, CAMERA_FACING_BACK being 0.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        QrScannerActivity scanner = openScanner();

        Detector<Barcode> detector = new Detector<Barcode>() {
            @Override
            public SparseArray<Barcode> detect(Frame frame) {
                Barcode code = new Barcode();
                code.displayValue = "synera://PC:C5:0:0:123456";
                SparseArray<Barcode> found = new SparseArray<>();
                // A code is reported only for a frame with grayscale data 640 wide, the requested
                // preview width, so the result also shows the frame reached the detector with the
                // camera's size.
                if (frame.getGrayscaleImageData() != null && frame.getMetadata().getWidth() == 640) {
                    found.append(0, code);
                }
                return found;
            }
        };
        // The MultiProcessor asks QrScanCallbackFactory for a tracker per detected code; that
        // tracker ends the scanner with the result checked below.
        detector.setProcessor(new MultiProcessor.Builder<>(new QrScanCallbackFactory(scanner)).build());
        ScannerCameraSource source = new CameraSourceBuilder(scanner, detector)
                .setFacing(0).setRequestedPreviewSize(640, 480).setFps(10f).build();
        CameraSourcePreview preview = scanner.findViewById(R.id.preview);
        try {
            // start declares IOException; it is rethrown as an AssertionError because the test
            // method declares no exceptions.
            preview.start(source);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Robolectric's SurfaceView does not create a surface by itself, so surfaceCreated is
        // called by hand on every registered callback, letting the preview go on to start the
        // camera.
        SurfaceView surface = (SurfaceView) preview.getChildAt(0);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }

        ShadowCamera camera = shadowOf(source.camera);
        assertTrue(camera.isPreviewing());
        // Handing back the first buffer the source added plays a filled preview frame; detection
        // runs on the frame thread, so the test polls until the scanner finishes.
        camera.invokePreviewCallback(camera.getAddedCallbackBuffers().get(0));
        AppTest.waitUntil(scanner::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        assertEquals("synera://PC:C5:0:0:123456", shadowOf(scanner).getResultIntent().getStringExtra("result"));
        preview.release();
    }

    @Test
    public void aCodeEnteredByHandIsReturnedAsCode() {
        QrScannerActivity scanner = openScanner();
        ((EditText) scanner.findViewById(R.id.text_code)).setText("PT1001");
        scanner.findViewById(R.id.button_entercode).performClick();

        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        Intent result = shadowOf(scanner).getResultIntent();
        // A typed code leaves result empty and comes back under the separate code extra.
        assertEquals("", result.getStringExtra("result"));
        assertEquals("PT1001", result.getStringExtra("code"));
    }

    /** The picked picture goes to the same Vision detector, which is not here: the scanner stays open. */
    @Test
    public void chooseImageAsksForAPicture() throws Exception {
        ActivityController<QrScannerActivity> controller = Robolectric.buildActivity(QrScannerActivity.class).setup();
        QrScannerActivity scanner = controller.get();
        shadowOf(scanner).clickMenuItem(R.id.action_chooseimage);
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        assertEquals(100, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        // A blank 64 by 64 PNG is written to the cache and handed back as the picked picture's
        // Uri.
        java.io.File png = new java.io.File(scanner.getCacheDir(), "code.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // receiveResult delivers the Uri to the activity under the picker's request code 100, as a
        // return from the picker would.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
        assertFalse(scanner.isFinishing());
    }
}
