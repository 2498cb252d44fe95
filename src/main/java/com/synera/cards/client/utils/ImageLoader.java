/*
 * Loads images into ImageViews through Glide using a cache signature built from the remote-config
 * value image_version, so raising that value makes earlier cached images miss. A shared instance
 * comes from getInstance. All the public load methods end in loadImageInternal, which applies one
 * of three modes: 0 for an optional fixed size, 1 for a square crop and 2 for a rounded
 * transformation.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.synera.cards.client.view.RoundedTransformation;

public class ImageLoader {
    /**
     * Created with the first context passed to getInstance; later calls with any other context get
     * that same instance back.
     */
    private static ImageLoader instance;
    private Long imageVersion = 1L;
    private Context context;

    public ImageLoader(Context context) {
        int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
        // Read only once, in the constructor, so a later change to image_version reaches only
        // instances created afterwards.
        this.imageVersion = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("image_version");
        this.context = context;
    }

    public static ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public void loadImage(String str, ImageView imageView, Drawable drawable, int i, int i2) {
        loadImageWithMode(str, imageView, drawable, i, i2, 0);
    }

    /**
     * The placeholder is resolved from the resource id with this loader's stored context, not with
     * the view's.
     */
    public void loadImageRes(String str, ImageView imageView, @DrawableRes int placeholderId, int i, int i2, int mode) {
        Drawable placeholderDrawable = ContextCompat.getDrawable(context, placeholderId);
        loadImageWithMode(str, imageView, placeholderDrawable, i, i2, mode);
    }

    public void loadImageWithMode(String str, ImageView imageView, Drawable drawable, int i, int i2, int imageMode) {
        loadImageInternal(str, imageView, drawable, i, i2, imageMode, false);
    }

    public void loadImageInternal(String str, ImageView imageView, Drawable drawable, int i, int i2, int imageMode, boolean generateHash) {
        try {
            // The version goes into the signature's date-modified slot and becomes part of the
            // cache key; DATA caches the fetched bytes rather than transformed results, so
            // different sizes and modes share one download.
            com.bumptech.glide.request.RequestOptions baseRequestOptions = new com.bumptech.glide.request.RequestOptions()
                    .signature(new com.bumptech.glide.signature.MediaStoreSignature("image", this.imageVersion.longValue(), 0))
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)
                    .dontAnimate();
            if (drawable != null)
                baseRequestOptions = baseRequestOptions.placeholder(drawable);
            if (imageMode == 0) {
                // Both sizes must be positive; a request of 0 by 200, for example, loads at
                // Glide's default size.
                if (i > 0 && i2 > 0) {
                    baseRequestOptions.override(i, i2);
                }
            } else if (imageMode == 1) {
                // The public entry points always pass false for generateHash; a mode other than 0,
                // 1 or 2 gets no size or transformation.
                baseRequestOptions.transform(new CropSquareTransformation(this.context, generateHash));
            } else if (imageMode == 2) {
                // shared transformation, created on first use
                if (RoundedTransformation.instance == null) {
                    RoundedTransformation.instance = new RoundedTransformation(context);
                }
                baseRequestOptions.transform(RoundedTransformation.instance);
            }

            // Glide.with on the view's context ties the request to that context's lifecycle; any
            // exception while building or starting the load is caught and ignored, so callers
            // never see a failure.
            com.bumptech.glide.Glide.with(imageView.getContext()).load(str).apply(baseRequestOptions).into(imageView);
        } catch (Exception e) {
        }
    }
}
