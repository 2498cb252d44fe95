/*
 * A Glide ModelLoader that turns each GlideUrl into LoadData whose bytes are streamed by
 * OkHttpStreamFetcher over the client it was given. It reports that it handles every model.
 */
package com.synera.cards.client.utils;

import androidx.annotation.Nullable;

public class OkHttpModelLoader implements com.bumptech.glide.load.model.ModelLoader {

    private final okhttp3.OkHttpClient client;

    public OkHttpModelLoader(okhttp3.OkHttpClient client) {
        this.client = client;
    }

    /**
     * Returns true for every model, but any model that is neither a GlideUrl nor null makes the
     * cast throw ClassCastException.
     */
    @Override
    public boolean handles(Object model) {
        // Every url is ok to be loaded:
        com.bumptech.glide.load.model.GlideUrl url = (com.bumptech.glide.load.model.GlideUrl) model;
        return true;
    }

    @Nullable
    @Override
    public com.bumptech.glide.load.model.ModelLoader.LoadData buildLoadData(Object model, int width, int height, com.bumptech.glide.load.Options options) {
        com.bumptech.glide.load.model.GlideUrl url = (com.bumptech.glide.load.model.GlideUrl) model;
        // The url itself is the source key, so Glide's caches key the data by url.
        return new com.bumptech.glide.load.model.ModelLoader.LoadData(url, new com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher(client, url));
    }
}
