/*
 * On click, copies the temporary preview into previewImage.jpg in the cache directory and
 * broadcasts "finishlongtong" so that a running LongTryActivity with LongTryFinishReceiver closes.
 * It then starts LongTryActivity with this activity's extras and finishes the preview.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.IOException;

class LongPreviewShareListener implements View.OnClickListener {
    final LongPreviewActivity activity;

    LongPreviewShareListener(LongPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        File file = new File(activity.getCacheDir() + "/previewImagetmp.jpg");
        File outputFile = new File(activity.getCacheDir() + "/previewImage.jpg");
        // A failed copy is logged, and the flow stops before LongTryActivity.
        try {
            activity.copyFile(file, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        activity.broadcastAction(activity.context, "finishlongtong");
        Intent intent = new Intent(activity.context, LongTryActivity.class);
        // Extras are copied only when present, and putExtras carries every key of the activity's
        // bundle over to the new screen.
        if (activity.extras != null) {
            intent.putExtras(activity.extras);
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
