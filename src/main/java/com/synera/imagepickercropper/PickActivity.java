/*
 * Lets the user pick an image from a gallery app or take one with a camera app, crops it with
 * UCrop, and returns the cropped file's Uri as this activity's result. onCreate checks the camera
 * and storage permissions, then opens the chooser, requests the permissions, or shows a snackbar
 * that finishes the activity when dismissed. The chooser result arrives in onActivityResult, which
 * starts UCrop on the picked or captured image. The crop result returns there as well and ends the
 * activity. imageUri is shared by showImageChooser, onActivityResult and the saved state, and
 * holds the camera output target until a gallery pick replaces it.
 */
package com.synera.imagepickercropper;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.megold.R;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PickActivity extends AppCompatActivity{

    /**
     * The two request codes tell apart the chooser result in onActivityResult and the permission
     * answer in onRequestPermissionsResult.
     */
    private static final int REQUEST_CODE_IMAGE_SELECTION = 11002;
    private static final int REQUEST_CODE_PERMISSION = 11005;
    /**
     * Anchor view for the permission snackbars.
     */
    private View rootView;
    /**
     * Camera output target set by showImageChooser, later replaced by a gallery pick's Uri, and
     * passed to UCrop as the source.
     */
    private Uri imageUri;

    /**
     * Long snackbar with a SETTING action that opens the app settings; the callback runs on
     * dismissal, and the callbacks used here finish the activity.
     */
    public static void showSnackbar(View root, String msg, Context context, BaseTransientBottomBar.BaseCallback<Snackbar> onDismiss) {
        Snackbar.make(root, msg, Snackbar.LENGTH_LONG)
                .setAction("SETTING",new OpenSettingsListener(context))
                .addCallback(onDismiss)
                .show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String requestCodeResultCode = requestCode+";"+resultCode+';';
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes other than the two handled here are ignored.
        switch (requestCode) {
            // Only RESULT_OK with data counts as success. The activity finishes either way, so a
            // crop error or a null data leaves the default result.
            case UCrop.REQUEST_CROP:
                if (resultCode == RESULT_OK && data!=null) {
                    final Uri resultUri = UCrop.getOutput(data);
                    Intent intent = new Intent();
                    intent.setData(resultUri);
                    setResult(RESULT_OK,intent);
                }
                finish();
                break;
            case REQUEST_CODE_IMAGE_SELECTION:
                // A cancelled chooser finishes the activity without setting a result.
                if(resultCode == RESULT_OK){
                    {
                        // A gallery app returns the picked Uri in data. A camera app writes to
                        // EXTRA_OUTPUT and may return no data, and then the camera target already
                        // stored in imageUri is kept.
                        Uri uri = null;

                        if (data != null) {
                            uri = data.getData();
                        }

                        if(uri!=null) imageUri = uri;

                        // With no Uri from either source there is nothing to crop.
                        if (imageUri!=null) {


                            UCrop.Options options = new UCrop.Options();
                            options.setToolbarColor(Color.parseColor("#37474f"));
                            options.setFreeStyleCropEnabled(true);
                            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
                            // Each crop goes to a new file in the internal cache dir, named after
                            // the current time in milliseconds plus .jpg.
                            String destinationFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";

                            UCrop ucrop = UCrop.of(imageUri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
                            // Larger images are scaled down to at most 2048 by 2048 pixels.
                            ucrop.withMaxResultSize(2048,2048);
                            ucrop.withOptions(options);
                            // Started from this activity so the crop result comes back with
                            // UCrop.REQUEST_CROP to the first case above.
                            ucrop.start(PickActivity.this);
                        }
                        else {
                            finish();
                        }
                    }
                }
                else {
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView( R.layout.activity_pick);

        // toolbar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setTitle("");
        }
        // runtime permission
        rootView = findViewById(R.id.main);
        // Recreated while the chooser or camera is open: its result comes back to this instance.
        imageUri = savedInstanceState == null ? null : savedInstanceState.getParcelable("image_uri");
        // Skips the permission check and chooser so the pending result is not followed by a second
        // chooser.
        if (imageUri != null) return;
        // Runtime permissions exist only from API 23; older versions grant them at install, so the
        // chooser opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (
                    checkSelfPermission(Manifest.permission.CAMERA)
                            ==
                            PackageManager.PERMISSION_GRANTED
                            &&
                            checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                            ==
                            PackageManager.PERMISSION_GRANTED
            ) {
                showImageChooser();
            }
            else if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                PickActivity.showSnackbar(rootView,"Please allow permission", this, new ExitOnDismissCallback(PickActivity.this));
            }
            else {
                requestPermissions(
                        new String[]{
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                        },
                        REQUEST_CODE_PERMISSION );
            }
        }
        else {
            showImageChooser();
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the camera target across recreation so a capture result can still be cropped.
        outState.putParcelable("image_uri", imageUri);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_PERMISSION:
                // results are empty when the request was cancelled
                if (grantResults.length > 1
                        &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED
                        &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED
                ) {
                    showImageChooser();
                }
                else {
                    // Any denial ends in a snackbar that finishes the activity on dismiss.
                    PickActivity.showSnackbar(rootView,"Please allow permission", this, new ExitOnDismissDeniedCallback(PickActivity.this));
                }
                break;
        }
    }

    public void showImageChooser() {
        PackageManager pm = getPackageManager();

        // The gallery picker is the chooser's main intent.
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");

        final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes its photo to a time-named file in the external cache dir.
        String fileFullPath = newCacheFilePath();

        // From Android N, file Uris passed to other apps are rejected, so a FileProvider content
        // Uri is used, with the authority set to the package name plus .provider.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getApplicationContext().getPackageName();
            Uri photoURI = FileProvider.getUriForFile(PickActivity.this,
                    getApplicationContext().getPackageName() + ".provider",
                    new File(fileFullPath));
            imageUri = photoURI;
        }
        else {
            imageUri = Uri.fromFile(new File(fileFullPath));
        }
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

        // Lists every activity that can handle image capture, so each one gets its own chooser
        // entry.
        List<ResolveInfo> list = pm.queryIntentActivities(cameraIntent, 0);

        List<Intent> cameraIntents = new ArrayList<Intent>();
        Intent[] cameraIntentArray = new Intent[list.size()];

        // one labeled capture intent per camera app, offered next to the gallery picker
        for (int n = 0; n < list.size(); n++) {
            ResolveInfo res = list.get(n);

            String packageName = res.activityInfo.packageName;
            final Intent cIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            cIntent.setComponent(new ComponentName(packageName, res.activityInfo.name));
            CharSequence cName = res.loadLabel(pm);
            // LabeledIntent keeps each camera app's own label and icon in the chooser.
            cameraIntentArray[n] = new LabeledIntent(cIntent, packageName, cName, res.icon);
        }

        final Intent chooser = Intent.createChooser(galleryIntent, "Choose image from?");
        // EXTRA_INITIAL_INTENTS adds the camera entries to the gallery apps offered by the
        // chooser.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntentArray);
        this.startActivityForResult(chooser, REQUEST_CODE_IMAGE_SELECTION);
    }

    /**
     * Absolute path of a new file in the external cache dir, named after the current time in
     * milliseconds with a .jpg suffix.
     */
    public String newCacheFilePath() {
        String destinationFileName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        return new File(getExternalCacheDir(), destinationFileName).getAbsolutePath();
    }
    /**
     * Opens the system details page for this package, addressed by a package: Uri, where the user
     * can grant the denied permissions.
     */
    public static void openAppSettings(Context context){
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }
}
