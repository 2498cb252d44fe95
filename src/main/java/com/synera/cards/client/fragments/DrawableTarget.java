package com.synera.cards.client.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Loads a bitmap at the given size as the plastic name icon.
 */
class DrawableTarget extends com.bumptech.glide.request.a.f {
    final InformationFragment fragment;

    DrawableTarget(InformationFragment fragment, int width, int height) {
        super(width, height);
        this.fragment = fragment;
    }

    @Override
    public void a(Object o, com.bumptech.glide.request.b.b_2 transition) {
        // The loaded object is cast to Bitmap and shown to the left of plasticNameView's text.
        Bitmap bitmap = (Bitmap) o;
        fragment.plasticNameView.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(fragment.getContext().getResources(), bitmap), null, null, null);
    }
}
