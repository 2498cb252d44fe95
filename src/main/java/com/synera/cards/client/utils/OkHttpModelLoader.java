package com.synera.cards.client.utils;

import androidx.annotation.Nullable;

public class OkHttpModelLoader implements com.bumptech.glide.load.b.R {

    private final okhttp3.Q client;

    public OkHttpModelLoader(okhttp3.Q client) {
        this.client = client;
    }

    @Override
    public boolean a(Object model) {
        // Every url is ok to be loaded:
        com.bumptech.glide.load.b.C url = (com.bumptech.glide.load.b.C) model;
        return true;
    }

    /**
     * Width, height and options are ignored. The model must be the url type cast here, or the cast
     * throws. Every load uses the shared client.
     */
    @Nullable
    @Override
    public com.bumptech.glide.load.b.Q a(Object model, int width, int height, com.bumptech.glide.load.h options) {
        com.bumptech.glide.load.b.C url = (com.bumptech.glide.load.b.C) model;
        return new com.bumptech.glide.load.b.Q(url, new com.bumptech.glide.integration.okhttp3.a_2(client, url));
    }
}
