/*
 * Subclasses com.bumptech.glide.o so the builders it hands out are GlideRequestBuilder instances
 * and the options it receives are GlideRequestOptions. a(Class) constructs each builder. c() asks
 * it for Drawable, and a(String) and a(File) start from c() before setting the model. b(options)
 * converts any other option type before passing it up.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class GlideRequestManager extends com.bumptech.glide.o {

    public GlideRequestManager(@NonNull com.bumptech.glide.d_2 glide, @NonNull com.bumptech.glide.c.i lifecycle,
                                      @NonNull com.bumptech.glide.c.q treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @NonNull
    @CheckResult
    @Override
    public com.bumptech.glide.j c() {
        return (GlideRequestBuilder) a(Drawable.class);
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder b() {
        return (GlideRequestBuilder) super.b();
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder a(@NonNull Class resourceClass) {
        // Passes the inherited b and c fields along with this manager. c(), and so a(String) and
        // a(File), obtain their builders through here.
        return new GlideRequestBuilder(b, this, resourceClass, c);
    }

    @Override
    protected void b(@NonNull com.bumptech.glide.request.e options) {
        // Any other option type is handed to a fresh GlideRequestOptions via a(options), so
        // super.b receives only GlideRequestOptions from this override.
        if (options instanceof GlideRequestOptions) {
            super.b(options);
        } else {
            super.b(new GlideRequestOptions().a(options));
        }
    }

    @NonNull
    @Override
    public com.bumptech.glide.o a(@NonNull com.bumptech.glide.request.e options) {
        // Returns this rather than the superclass result, keeping the subtype for chaining.
        super.a(options);
        return this;
    }

    @NonNull
    @CheckResult
    @Override
    public GlideRequestBuilder a(@Nullable String string) {
        return (GlideRequestBuilder) c().a(string);
    }

    @NonNull
    @CheckResult
    @Override
    public com.bumptech.glide.j a(@Nullable File file) {
        return (GlideRequestBuilder) c().a(file);
    }
}
