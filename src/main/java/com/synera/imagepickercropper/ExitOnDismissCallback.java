/*
 * Snackbar callback that finishes the given PickActivity once the snackbar is dismissed, whatever
 * the dismiss event was; used for the permission rationale message.
 */
package com.synera.imagepickercropper;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

class ExitOnDismissCallback extends BaseTransientBottomBar.BaseCallback<Snackbar> {
    final PickActivity activity;
    ExitOnDismissCallback(PickActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onDismissed(Snackbar snackbar, int event) {
        activity.finish();
    }
}
