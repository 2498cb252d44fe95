package com.synera.cards.client;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.a.f;

class CouponBitmapTarget extends f  {

    Context context;

    boolean fromCache;

    String couponCode;

    final CouponActivity activity;

    public CouponBitmapTarget(CouponActivity couponActivity, Context context, boolean fromCache, String couponCode) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.activity = couponActivity;
        this.fromCache = fromCache;
        this.couponCode = couponCode;
        this.context = context;
    }


    @Override
    public void a(Object resource, com.bumptech.glide.request.b.b_2 transition) {
        activity.feedBitmap = (Bitmap) resource;

        com.bumptech.glide.d_2.b(context).b()
                .a(activity.imageUrl).a(new CouponImageTarget(activity, fromCache, couponCode));
    }

}
