/*
 * Subclasses com.bumptech.glide.request.e so each option call returns GlideRequestOptions for
 * chaining. Most overrides call the superclass and cast its result, while E() calls super.E() and
 * returns this instead. Several methods set a value through the a(option, value) override, using a
 * static key from the library. The final a(int), a(int, int) and a(e) overloads are the ones
 * called by GlideRequestBuilder.placeholder, GlideRequestBuilder.override and
 * GlideRequestManager.b.
 */
package com.synera.cards.client.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;

public final class GlideRequestOptions extends com.bumptech.glide.request.e implements Cloneable {

    @NonNull
    @Override
    public com.bumptech.glide.request.e E() {
        super.E();
        return this;
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e F() {
        // The cast works only if super.F() returns a GlideRequestOptions; any other type throws
        // ClassCastException. The same holds for each casting override in this class.
        return (GlideRequestOptions) super.F();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e G() {
        return (GlideRequestOptions) super.G();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e H() {
        return (GlideRequestOptions) super.H();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideRequestOptions) super.a(sizeMultiplier);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e b(boolean flag) {
        return (GlideRequestOptions) super.b(flag);
    }

    // Sets the boolean option to true.
    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e c() {
        // Goes through this class's own a(option, value) override with the key
        // com.bumptech.glide.load.c.d.p.b, so the result is cast twice.
        return (GlideRequestOptions) a(com.bumptech.glide.load.c.d.p.b, true);
    }

    @Override
    @CheckResult
    public com.bumptech.glide.request.e clone() {
        return (GlideRequestOptions) super.clone();
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.engine.v strategy) {
        return (GlideRequestOptions) super.a(strategy);
    }

    // Sets the bitmap decoding option to false.
    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e b() {
        // Uses the key com.bumptech.glide.load.resource.bitmap.w.c through the a(option, value)
        // override below.
        return (GlideRequestOptions) a(com.bumptech.glide.load.resource.bitmap.w.c, false);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull Priority priority) {
        return (GlideRequestOptions) super.a(priority);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@Nullable Drawable drawable) {
        return (GlideRequestOptions) super.a(drawable);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions a(@DrawableRes int resourceId) {
        return (GlideRequestOptions) super.a(resourceId);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(boolean flag) {
        return (GlideRequestOptions) super.a(flag);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions a(int width, int height) {
        return (GlideRequestOptions) super.a(width, height);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.d_2 key) {
        return (GlideRequestOptions) super.a(key);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.g option, @NonNull Object value) {
        return (GlideRequestOptions) super.a(option, value);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull Class resourceClass) {
        return (GlideRequestOptions) super.a(resourceClass);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.k transformation) {
        return (GlideRequestOptions) super.a(transformation);
    }

    @NonNull
    @CheckResult
    public final GlideRequestOptions a(@NonNull com.bumptech.glide.request.e other) {
        return (GlideRequestOptions) super.a(other);
    }

    @NonNull
    @Override
    public com.bumptech.glide.request.e a() {
        // Unlike its neighbours, this override carries no @CheckResult.
        return (GlideRequestOptions) super.a();
    }

    // Applies the decode format to both decoding options.
    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull DecodeFormat format) {
        // format is passed to com.bumptech.glide.g.k.a before use. The second a(option, value)
        // call is then made on the result of the first, with key w.a first and p.a second.
        com.bumptech.glide.g.k.a(format);
        return (GlideRequestOptions) a(com.bumptech.glide.load.resource.bitmap.w.a, format)
                .a(com.bumptech.glide.load.c.d.p.a, format);
    }

    @NonNull
    @Override
    @CheckResult
    public com.bumptech.glide.request.e a(@NonNull com.bumptech.glide.load.resource.bitmap.t strategy) {
        // The key is read from the static field t.f, and strategy is passed to g.k.a before
        // a(option, value) stores the pair.
        com.bumptech.glide.load.g option = com.bumptech.glide.load.resource.bitmap.t.f;
        com.bumptech.glide.g.k.a(strategy);
        return (GlideRequestOptions) a(option, strategy);
    }
}
