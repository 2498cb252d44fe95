/*
 * Forwards any tap on the photo view to ImageFullViewActivity.onPhotoTapped, ignoring the view and
 * the tap coordinates.
 */
package com.synera.cards.client;

import android.widget.ImageView;

import com.github.chrisbanes.photoview.OnPhotoTapListener;

class ImageFullTapListener implements OnPhotoTapListener {

    private final ImageFullViewActivity activity;

    ImageFullTapListener(ImageFullViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPhotoTap(ImageView view, float x, float y) {
        activity.onPhotoTapped();
    }
}
