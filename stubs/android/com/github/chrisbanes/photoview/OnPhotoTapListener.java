package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library's OnPhotoTapListener (com.github.chrisbanes:PhotoView 2.x),
 * which no package registry reachable from this build serves. Only the member the app calls.
 */
public interface OnPhotoTapListener {

    /**
     * A tap on the photo. x and y are the tap position relative to the shown photo, from 0 to 1.
     */
    void onPhotoTap(ImageView view, float x, float y);
}
