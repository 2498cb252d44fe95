/*
 * Gets a barcode value for the calling activity in one of three ways: live from the camera, from a
 * gallery image, or as a typed code. The result goes back in a result intent. onCreate checks
 * camera permission, and once it is granted, createCameraSource builds a barcode detector and
 * camera source. startPreview attaches that source to the preview view. onResume restarts the
 * preview, onPause stops it and onDestroy releases it. Live detections go to trackers made by
 * QrScanCallbackFactory, and picked images are decoded in onActivityResult. Decoded values come
 * back under "result"; typed codes come back under "code" with an empty result.
 */
package com.synera.cards.client;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.MultiProcessor;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;
import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.utils.CameraSourceBuilder;
import com.synera.cards.client.utils.CameraSourcePreview;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.PhotoDecoder;
import com.synera.cards.client.utils.QrScanCallbackFactory;
import com.synera.cards.client.utils.ScannerCameraSource;
import com.synera.cards.client.view.ToolAppActivity;
import com.synera.cards.megold.R;

import java.io.IOException;

public class QrScannerActivity extends ToolAppActivity implements View.OnClickListener {

    private CameraSourcePreview cameraPreview;
    private ScannerCameraSource cameraSource;

    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = getApplicationContext();
        BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(context);
        detectorBuilder.setBarcodeFormats(0);
        BarcodeDetector detector = detectorBuilder.build();
        QrScanCallbackFactory factory = new QrScanCallbackFactory(this);
        // MultiProcessor asks QrScanCallbackFactory, which holds this activity, for a tracker per
        // detected barcode, so live results are handled outside this class.
        detector.setProcessor(new MultiProcessor.Builder(factory).build());

        if (!detector.isOperational()) {
            // Detector not ready: warn if the device is low on storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            // registerReceiver with a null receiver only returns the current sticky storage-low
            // broadcast, so a non-null result means storage is low right now. No camera source is
            // built in this branch, so cameraSource stays null and no preview ever starts.
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        } else {
            CameraSourceBuilder builder = new CameraSourceBuilder(getApplicationContext(), detector);
            builder.setFacing(0);
            builder.setRequestedPreviewSize(640, 480);
            builder.setFps(10f);

            // Focus mode is only configured on Ice Cream Sandwich and newer; every call in this
            // class passes autoFocus true and useFlash false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                builder.setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null);
            }

            builder.setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : null);

            cameraSource = builder.build();
        }
    }

    private void startPreview() {
        // The minimum version code passed here is compared with the installed Play services. On
        // failure an error dialog with request code 9001 and no cancel listener is shown, but the
        // preview is still attempted.
        int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext(), 12451000);
        if (code != ConnectionResult.SUCCESS) {
            Dialog dlg = GoogleApiAvailability.getInstance().getErrorDialog(this, code, 9001, (DialogInterface.OnCancelListener) null);
            dlg.show();
        }

        // If starting throws IOException, the source is released and nulled. onResume then skips
        // the preview until a new source is created by onCreate or a permission grant.
        if (cameraSource != null) {
            try {
                if (cameraPreview != null) {
                    cameraPreview.start(cameraSource);
                }
            } catch (IOException e) {
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Hands text back to the caller under the "result" extra with RESULT_OK and closes the
     * scanner.
     */
    public void finishWithResult(String text) {
        Intent intent = new Intent();
        intent.putExtra("result", text);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 100 matches the image picker started from the options menu; a cancelled
        // pick is ignored.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            Uri imageUri = data.getData();
            // A separate detector with default settings decodes the chosen image once and is
            // released afterwards, whether or not it was operational.
            PhotoDecoder decoder = new PhotoDecoder(this, imageUri);

            Frame.Builder builder = new Frame.Builder();
            builder.setBitmap(decoder.loadBitmap());
            Frame bitmapFrame = builder.build();

            BarcodeDetector.Builder detectorBuilder = new BarcodeDetector.Builder(this);

            BarcodeDetector detector = detectorBuilder.build();
            if (detector.isOperational()) {
                SparseArray<Barcode> barcodes = detector.detect(bitmapFrame);

                // Only the first detected code is returned. If the detector is not operational, no
                // message is shown and the scanner stays open.
                if (barcodes.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("result", barcodes.valueAt(0).rawValue);
                    setResult(RESULT_OK, intent);

                    finish();
                } else {
                    CardUtils.showMessageDialog("Can not detect barcode!", this);
                }
            }
            detector.release();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.button_entercode) {
            // Manual entry returns an empty "result" together with the typed text under "code".
            Intent intent = new Intent();
            intent.putExtra("result", "");
            EditText text = (EditText) findViewById(R.id.text_code);
            intent.putExtra("code", text.getText().toString());
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qrscanner);
        findViewById(R.id.button_entercode).setOnClickListener(this);

        cameraPreview = (CameraSourcePreview) findViewById(R.id.preview);

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        if (intent != null) {
            String title = intent.getStringExtra("arg_title");
            if (title != null) {
                actionBar.setTitle(title);
            }
        }

        // With permission already granted the source is built at once. Otherwise the system
        // request is made directly, or from the OK action of a snackbar when a rationale should be
        // shown. Both paths use request code 2, which onRequestPermissionsResult handles.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, false);
        } else {
            final String[] permissions = new String[] { Manifest.permission.CAMERA };
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this, permissions, 2);
            } else {
                View.OnClickListener listener = new PermissionRequestListener(this, this, permissions);

                Snackbar.make(cameraPreview, R.string.ask_qr_permission, Snackbar.LENGTH_INDEFINITE).setAction(R.string.ok, listener).show();
            }
        }

        // The preview starts here only when permission was already granted and the detector was
        // operational; a source created after a later grant is started by onResume.
        if (cameraSource != null) {
            startPreview();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.qr_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (cameraPreview != null) {
            // onPause only stops the preview; the preview is released only when the activity is
            // destroyed.
            cameraPreview.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The hardware menu key is consumed, so it does nothing on this screen.
            case KeyEvent.KEYCODE_MENU:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        } else if (id == R.id.action_chooseimage) {
            // Any image type may be picked, and the result arrives in onActivityResult with
            // request code 100; the method still falls through to the base class's return value.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, 100);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (cameraPreview != null) {
            cameraPreview.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 2) {
            // A denial shows a snackbar pointing to the app settings and then finishes the
            // scanner.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createCameraSource(true, false);
            } else {
                CardUtils.showSettingsSnackbar(cameraPreview, "For qr scan please allow camera permission", this);
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (cameraSource != null) {
            startPreview();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Start and stop add nothing beyond the base class; camera control lives in onResume, onPause
     * and onDestroy.
     */
    @Override
    public void onStop() {
        super.onStop();

    }
}
