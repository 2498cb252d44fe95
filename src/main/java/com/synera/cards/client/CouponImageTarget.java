/*
 * Glide target that stores the coupon screen, the use result and the code, and passes the loaded
 * bitmap with them to showUsedDialog.
 */
package com.synera.cards.client;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives the coupon image after a use and shows the used-coupon dialog with it.
 */
class CouponImageTarget extends SimpleTarget {

    final CouponActivity activity;
    final boolean success;
    final String code;

    CouponImageTarget(CouponActivity activity, boolean success, String code) {
        // Integer.MIN_VALUE for both sides is Glide's SIZE_ORIGINAL, so the image loads at its own
        // size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.activity = activity;
        this.success = success;
        this.code = code;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        activity.showUsedDialog(success, code, (Bitmap) resource);
    }
}
