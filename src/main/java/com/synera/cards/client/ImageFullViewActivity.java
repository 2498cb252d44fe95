/*
 * Loads the image through ImageLoader into a PhotoView, passing 2048 by 2048 as the size and a
 * loading drawable to show in the meantime. On a tap it closes with a reverse slide animation. A
 * logout receiver is registered in onResume and removed in onPause.
 */
package com.synera.cards.client;

import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentActivity;

import com.github.chrisbanes.photoview.PhotoView;
import com.synera.cards.client.utils.ImageLoader;
import com.synera.cards.megold.R;

/**
 * One image from the "cardurl" extra, full screen and zoomable. A tap on the image closes it, and
 * so does a logout.
 */
public class ImageFullViewActivity extends FragmentActivity {
    private ImageFullViewLogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so the no-title feature and the
        // fullscreen flag come ahead of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imagefullview);
        String url = getIntent().getStringExtra("cardurl");
        PhotoView photoView = findViewById(R.id.imagefullview_photo);
        // The tap listener gets this activity and leads to onPhotoTapped.
        photoView.setOnPhotoTapListener(new ImageFullTapListener(this));
        ImageLoader.getInstance(this).loadImage(url, photoView, ResourcesCompat.getDrawable(
                getResources(), R.drawable.card_thumbnail_loading, null), 2048, 2048);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(getString(R.string.action_logout));
        intentFilter.addCategory(getString(R.string.account_authority));
        logoutReceiver = new ImageFullViewLogoutReceiver(this);
        registerReceiver(logoutReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        unregisterReceiver(logoutReceiver);
        super.onPause();
    }

    void onPhotoTapped() {
        finish();
        // Runs right after finish, so the closing uses the left-to-right animations instead of the
        // default.
        overridePendingTransition(R.anim.left_to_right_re, R.anim.left_to_right);
    }
}
