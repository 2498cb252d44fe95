package com.synera.cards.client;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import com.synera.cards.client.utils.CardUtils;

/**
 * Shares the image once storage write permission is available.
 */
class LongTryShareClickListener implements View.OnClickListener {
    final LongTryActivity activity;

    LongTryShareClickListener(LongTryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Before API 23, permissions are granted at install, and from API 29 the cache file needs
        // none, so sharing goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            if (activity.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED)
            {
                activity.shareImage();
            } else {
                // When a rationale is due, the dialog is shown and the permission is requested again.
                if (activity.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    CardUtils.showTitledDialog(String.valueOf(activity.getTitle()), "For share image please enable storage permission", activity.context);
                    activity.requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1247);
                } else {
                    // The answer arrives in the activity's onRequestPermissionsResult with request
                    // code 1247.
                    activity.requestPermissions( new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1247);
                }
            }

        } else {
            activity.shareImage();
        }
    }
}
