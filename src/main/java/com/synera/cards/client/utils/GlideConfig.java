/*
 * A Glide app module that makes every request decode to ARGB_8888 with hardware bitmaps disallowed
 * by default. It also routes every GlideUrl-to-InputStream load through OkHttp loaders built on
 * one client.
 */
package com.synera.cards.client.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

import java.io.InputStream;

@GlideModule
public class GlideConfig extends com.bumptech.glide.module.AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // With hardware bitmaps disallowed, decoded images stay in ordinary memory, where software
        // canvases and pixel reads can use them.
        builder.setDefaultRequestOptions(new com.bumptech.glide.request.RequestOptions().format(DecodeFormat.PREFER_ARGB_8888).disallowHardwareConfig());
    }

    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, com.bumptech.glide.Registry registry) {
        okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
        okhttp3.OkHttpClient client = builder.build();
        OkHttpModelLoaderFactory factory = new OkHttpModelLoaderFactory(client);
        // replace drops any loaders registered earlier for GlideUrl to InputStream, so only the
        // OkHttp factory serves these loads.
        glide.getRegistry().replace(com.bumptech.glide.load.model.GlideUrl.class, InputStream.class, factory);
    }
}
