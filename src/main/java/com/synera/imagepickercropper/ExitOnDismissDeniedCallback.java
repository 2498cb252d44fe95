/*
 * Snackbar callback that finishes the given PickActivity on any dismissal, including a tap on its
 * settings action; used after the permission request is denied.
 */
package com.synera.imagepickercropper;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class ExitOnDismissDeniedCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    final PickActivity activity;
    ExitOnDismissDeniedCallback(PickActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        activity.finish();
    }
}
