/*
 * Builds OkHttp model loaders that all share the one client passed to the constructor; teardown
 * has nothing to release.
 */
package com.synera.cards.client.utils;

public class OkHttpModelLoaderFactory implements com.bumptech.glide.load.model.ModelLoaderFactory {
    private okhttp3.OkHttpClient client;

    public OkHttpModelLoaderFactory(okhttp3.OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }

    @Override public com.bumptech.glide.load.model.ModelLoader build(com.bumptech.glide.load.model.MultiModelLoaderFactory multiFactory) {
        return new OkHttpModelLoader(this.client);
    }

    @Override public void teardown() {

    }
}
