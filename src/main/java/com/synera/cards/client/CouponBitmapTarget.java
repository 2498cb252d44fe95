/*
 * Glide target for the first image of a coupon screen. It stores the loaded bitmap in the
 * activity's feedBitmap, then starts a second load of the activity's imageUrl into a
 * CouponImageTarget, passing on fromCache and couponCode. The two loads therefore run one after
 * the other.
 */
package com.synera.cards.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

class CouponBitmapTarget extends SimpleTarget  {

    Context context;

    boolean fromCache;

    String couponCode;

    final CouponActivity activity;

    public CouponBitmapTarget(CouponActivity couponActivity, Context context, boolean fromCache, String couponCode) {
        // Integer.MIN_VALUE is Glide's original-size marker, so the bitmap is not resized.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.activity = couponActivity;
        this.fromCache = fromCache;
        this.couponCode = couponCode;
        this.context = context;
    }


    @Override
    public void onResourceReady(Object resource, Transition transition) {
        activity.feedBitmap = (Bitmap) resource;

        Glide.with(context).asBitmap()
                .load(activity.imageUrl).into(new CouponImageTarget(activity, fromCache, couponCode));
    }

}
