package com.synera.cards.client.utils;

/**
 * Each call returns a new loader sharing the one client. Teardown has nothing to release.
 */
public class OkHttpModelLoaderFactory implements com.bumptech.glide.load.b.S {
    private okhttp3.Q client;

    public OkHttpModelLoaderFactory(okhttp3.Q okHttpClient) {
        this.client = okHttpClient;
    }

    @Override public com.bumptech.glide.load.b.R a(com.bumptech.glide.load.b.ba multiFactory) {
        return new OkHttpModelLoader(this.client);
    }

    @Override public void a() {

    }
}
