/*
 * Subclasses com.bumptech.glide.j so its chainable calls return this builder instead of the base
 * type, and adds placeholder and override helpers. Those helpers make sure the value stored in f
 * is a GlideRequestOptions before calling its final a(...) overloads, building one from the
 * current f when needed. Instances are created by GlideRequestManager.a(Class).
 */
package com.synera.cards.client.utils;

import android.content.Context;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

public class GlideRequestBuilder extends com.bumptech.glide.j implements Cloneable {

    GlideRequestBuilder(@NonNull com.bumptech.glide.d_2 glide, @NonNull com.bumptech.glide.o requestManager,
                      @NonNull Class transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.j clone_2() {
        return (GlideRequestBuilder) super.clone_2();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder placeholder(@DrawableRes int resourceId) {
        // Reuses the object from a() when it is already a GlideRequestOptions. Otherwise it hands
        // the current f to a new GlideRequestOptions through a(f) before the resource id is
        // applied.
        if (a() instanceof GlideRequestOptions) {
            f = ((GlideRequestOptions) a()).a(resourceId);
        } else {
            f = new GlideRequestOptions().a(f).a(resourceId);
        }
        return this;
    }

    @Override
    @CheckResult
    public Object clone() {
        // Both clone() and clone_2() delegate to super.clone_2(), and the cast throws
        // ClassCastException unless that returns a GlideRequestBuilder.
        return (GlideRequestBuilder) super.clone_2();
    }

    @NonNull
    @CheckResult
    public GlideRequestBuilder override(int width, int height) {
        // Same reuse-or-wrap logic as placeholder, applied to a width and height.
        if (a() instanceof GlideRequestOptions) {
            f = ((GlideRequestOptions) a()).a(width, height);
        } else {
            f = new GlideRequestOptions().a(f).a(width, height);
        }

        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.j a(@NonNull com.bumptech.glide.request.e options) {
        // Returns this rather than the superclass result, so a chained call keeps the
        // GlideRequestBuilder type.
        super.a(options);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.j a(@Nullable Object model) {
        super.a(model);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public GlideRequestBuilder a(@Nullable String string) {
        super.a(string);
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.j a(@Nullable File file) {
        super.a(file);
        return this;
    }
}
