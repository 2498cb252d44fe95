/*
 * Requests the stored permissions for the given activity on each click, using request code 2, so
 * the results arrive in that activity's onRequestPermissionsResult under code 2.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.view.View;

import androidx.core.app.ActivityCompat;

class PermissionRequestListener implements View.OnClickListener {
    final Activity activity;
    final String[] permissions;

    PermissionRequestListener(QrScannerActivity qrScannerActivity, Activity activity, String[] permissionList) {
        this.activity = activity;
        this.permissions = permissionList;
    }

    @Override
    public void onClick(View v) {
        ActivityCompat.requestPermissions(activity, permissions, 2);
    }
}
