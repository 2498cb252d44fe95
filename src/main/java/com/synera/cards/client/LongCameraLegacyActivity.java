/*
 * Runs a front-facing camera screen with an optional guide overlay. onCreate wires the take, swap
 * and close buttons and a picture listener to the CameraView. It also loads a density-scaled
 * overlay image when a product Order is passed, and schedules a delayed action for 2000 ms later.
 * Each resume opens the camera if permission is granted and registers a receiver for
 * "finishlongtong" the first time only. Pause closes the camera; destroy cancels the delayed
 * action, stops the handler's looper and unregisters the receiver.
 */
package com.synera.cards.client;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseIntArray;
import android.view.MenuItem;
import android.view.Surface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.synera.cards.client.models.Order;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.Flash;

public class LongCameraLegacyActivity extends AppCompatActivity {
    /**
     * Maps surface rotation to degrees; for example, ROTATION_0 gives 90 and ROTATION_180 gives
     * 270.
     */
    private static final SparseIntArray rotationByIndex = new SparseIntArray();

    static {
        rotationByIndex.append(Surface.ROTATION_0, 90);
        rotationByIndex.append(Surface.ROTATION_90, 0);
        rotationByIndex.append(Surface.ROTATION_180, 270);
        rotationByIndex.append(Surface.ROTATION_270, 180);
    }

    Context context;
    Bundle productExtras = null;
    /**
     * Starts true to match the Facing.FRONT set in onCreate.
     */
    boolean frontFacing = true;
    /**
     * Flash state flipped by toggleTorch; it starts off.
     */
    private boolean torchOn = false;
    private Button takeButton;
    private AppCompatImageButton swapCameraButton;
    CameraView cameraView;
    private Button actionButton;
    /**
     * When set, onDestroy stops its looper and clears the field.
     */
    private Handler handler;
    /**
     * Holds only the 2000 ms delayed action, which onDestroy removes.
     */
    private final Handler startHandler = new Handler();
    private BroadcastReceiver finishReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        Intent intent = getIntent();
        if (intent != null) {
            productExtras = intent.getExtras();
        }

        setContentView(R.layout.activity_long_cameralegacy);
        cameraView = (CameraView) findViewById(R.id.preview);

        if (cameraView != null) {
            // The front camera is the default, and captured pictures are delivered to the
            // LongCameraPictureSaver listener.
            cameraView.setFacing(Facing.FRONT);
            cameraView.addCameraListener(new LongCameraPictureSaver(this));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        // The navigation icon works as the torch switch, because its home item reaches toggleTorch
        // through onOptionsItemSelected.
        toolbar.setNavigationIcon(R.drawable.ic_flash_long);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        takeButton = (Button) findViewById(R.id.take);
        takeButton.setOnClickListener(new LongCameraClickListener(this));
        swapCameraButton = (AppCompatImageButton) findViewById(R.id.swapcamera);
        swapCameraButton.setOnClickListener(new LongCameraFacingToggleListener(this));
        actionButton = (Button) findViewById(R.id.button);
        actionButton.setOnClickListener(new LongCameraCloseListener(this));

        // The overlay loads only when extras exist, and those extras must then contain a "product"
        // Order.
        if( productExtras != null ){
            final float density = getResources().getDisplayMetrics().density;
            int s;
            // The scale is the density rounded up, with a floor of 2: density 3.5 gives 4, 2.625
            // gives 3, and 1.5 gives 2.
            if( density > 2 ){
                s = (int) Math.ceil(density);
            }else{
                s = 2;
            }
            Order mProduct = (Order) productExtras.getSerializable("product");
            String productImageUrl = ServerUrls.baseUrl + mProduct.guidePath;
            // Replaces the last path segment of the guide URL with the scale; for example,
            // ".../guides/ring.png" at scale 3 becomes ".../guides/3".
            String edgesImage = productImageUrl.substring(0, productImageUrl.lastIndexOf('/')) + "/" +s;
            ImageView overlay = (ImageView) findViewById(R.id.overlay_border);
            Glide.with(this).load(edgesImage).into(overlay);
        }

        // The delayed action runs 2000 ms after creation, unless the screen is destroyed first.
        startHandler.postDelayed(new LongCameraDelayedAction(this), 2000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending delayed action so it cannot run after destroy.
        startHandler.removeCallbacksAndMessages(null);

        if (handler != null) {
            // From API 18, quitSafely handles messages that are already due before the looper
            // stops; older versions use quit, which discards every pending message.
            if( Build.VERSION.SDK_INT>= Build.VERSION_CODES.JELLY_BEAN_MR2){
                handler.getLooper().quitSafely();
            }else {
                handler.getLooper().quit();
            }
            handler = null;
        }
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
            finishReceiver = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            toggleTorch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The camera is released on every pause and reopened by startCameraIfPermitted on resume.
        cameraView.close();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request 200 matches the one in startCameraIfPermitted. A denial ends the screen, while a
        // grant leaves opening to the next resume.
        if (requestCode == 200) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(this, "Sorry!!!, you can't use this app without granting permission", Toast.LENGTH_LONG).show();
                finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCameraIfPermitted();
        // Listens for "finishlongtong" from the first resume until destroy.
        if (finishReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("finishlongtong");
            finishReceiver = new LongCameraFinishReceiver(this);
            registerReceiver(finishReceiver, intentFilter);
        }
    }

    public void startCameraIfPermitted() {
        // An open camera is left alone. Otherwise the camera opens if permission is granted, a
        // settings snackbar appears when a rationale is due, or permission is requested under code
        // 200.
        if (!cameraView.isOpened()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraView.open();
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    CardUtils.showSettingsSnackbar(cameraView, "For take a picture please allow camera permission", this);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 200);
                }
            }
        }
    }

    public void toggleTorch() {
        // The flag flips first, so the first call turns the torch on.
        torchOn = !torchOn;
        if (torchOn) {
            cameraView.setFlash(Flash.TORCH);
        } else {
            cameraView.setFlash(Flash.OFF);
        }
    }

    protected void stopCamera() {
        // Starts a capture despite the method's name; the picture goes to the listener added in
        // onCreate.
        cameraView.takePicture();
    }
}
