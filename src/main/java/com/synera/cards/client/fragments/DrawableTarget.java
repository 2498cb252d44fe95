/*
 * Glide target that waits for the bitmap loaded at the requested width and height. It then shows
 * the bitmap as the left compound drawable of the fragment's plasticNameView, wrapped with the
 * fragment context's resources.
 */
package com.synera.cards.client.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

class DrawableTarget extends com.bumptech.glide.request.target.SimpleTarget<Bitmap> {
    final InformationFragment fragment;

    DrawableTarget(InformationFragment fragment, int width, int height) {
        super(width, height);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Bitmap o, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
        Bitmap bitmap = (Bitmap) o;
        fragment.plasticNameView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(fragment.getContext().getResources(), bitmap), null, null, null);
    }
}
