/*
 * Shows the cached photo "previewImagetmp.jpg" as a preview. The use and retake buttons hand off
 * to their listeners, which receive this activity and with it the intent extras and the copyFile
 * and broadcastAction helpers.
 */
package com.synera.cards.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.synera.cards.megold.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class LongPreviewActivity extends AppCompatActivity {
    Context context;
    Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(R.layout.activity_long_preview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ImageView image = (ImageView) findViewById(R.id.preview_image);

        File file = new File(getCacheDir(),  "previewImagetmp.jpg");

        Intent intent = getIntent();
        if( intent != null ){
            extras = intent.getExtras();
        }

        // Both Glide caches are skipped, so a file rewritten at the same path is decoded again
        // rather than shown from an earlier load.
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true);
        Glide.with(this).applyDefaultRequestOptions(options).load(file).into(image);

        findViewById(R.id.use).setOnClickListener(new LongPreviewShareListener(this));
        findViewById(R.id.retake).setOnClickListener(new LongPreviewCancelListener(this));
    }

    /**
     * Copies with a channel transfer into destFile, which FileOutputStream creates or truncates
     * first. The nested finally blocks close both streams even when opening the output or the
     * transfer throws.
     */
    void copyFile(File sourceFile, File destFile) throws IOException {

        FileInputStream fileInputStream = new FileInputStream(sourceFile);
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(destFile);
            try {
                FileChannel source = fileInputStream.getChannel();
                FileChannel destination = fileOutputStream.getChannel();
                source.transferTo(0, source.size(), destination);
            } finally {
                fileOutputStream.close();
            }
        } finally {
            fileInputStream.close();
        }
    }

    void broadcastAction(Context context, String act) {
        // Sends an implicit broadcast carrying only the action string, so any receiver registered
        // for that action, such as one filtering "finishlongtong", gets it.
        Intent intent = new Intent();
        intent.setAction(act);
        context.sendBroadcast(intent);
    }
}
