/*
 * Click listener for the snackbar's settings action; it opens this app's system details page
 * through PickActivity.openAppSettings.
 */
package com.synera.imagepickercropper;

import android.content.Context;
import android.view.View;

final class OpenSettingsListener implements View.OnClickListener {
    final Context context;
    OpenSettingsListener(Context context) {
        this.context = context;
    }
    @Override
    public void onClick(View view) {
        PickActivity.openAppSettings(context);
    }
}
