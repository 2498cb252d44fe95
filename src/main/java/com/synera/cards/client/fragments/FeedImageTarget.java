package com.synera.cards.client.fragments;

import android.graphics.Bitmap;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Keeps the loaded card image as the fragment's receiptImage, which the used-points slip shows.
 */
class FeedImageTarget extends SimpleTarget {
    final CardPointFragment fragment;

    FeedImageTarget(CardPointFragment fragment) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.fragment = fragment;
    }

    @Override
    public void onResourceReady(Object resource, Transition transition) {
        fragment.receiptImage = (Bitmap) resource;
    }
}
