/*
 * Discards the temporary preview image in the cache directory and closes the preview screen; a
 * missing file only makes delete return false.
 */
package com.synera.cards.client;

import android.view.View;

import java.io.File;

class LongPreviewCancelListener implements View.OnClickListener {
    final LongPreviewActivity activity;

    LongPreviewCancelListener(LongPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        File fl = new File(activity.getCacheDir() + "/previewImagetmp.jpg");
        fl.delete();
        activity.finish();
    }
}
