package com.synera.cards.client.utils;

import android.content.Context;

import com.bumptech.glide.e_2;
import com.bumptech.glide.load.DecodeFormat;

import java.io.InputStream;

/**
 * Decoding prefers ARGB_8888. Image streams go through OkHttpModelLoaderFactory, which is built
 * around a new client.
 */
public class GlideConfig extends com.bumptech.glide.d.a_2 {

    @Override
    public void a(Context context, e_2 builder) {
        builder.a(new com.bumptech.glide.request.e().a(DecodeFormat.PREFER_ARGB_8888).b());
    }

    @Override
    public void a(Context context, com.bumptech.glide.d_2 glide, com.bumptech.glide.h registry) {
        okhttp3.P builder = new okhttp3.P();
        okhttp3.Q client = builder.a();
        OkHttpModelLoaderFactory factory = new OkHttpModelLoaderFactory(client);
        glide.f().b(com.bumptech.glide.load.b.C.class, InputStream.class, factory);
    }
}
