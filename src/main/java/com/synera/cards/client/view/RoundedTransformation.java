/*
 * Glide transformation that center-crops the source to the requested size and paints it through a
 * shader with corners rounded by 8 dp, scaled by screen density at construction, e.g. 16 px at
 * density 2.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class RoundedTransformation extends BitmapTransformation {
    private float radiusDp = 8;
    private float radiusPx;
    private float density;

    public RoundedTransformation(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        radiusPx = radiusDp * density;
    }

    public static RoundedTransformation instance;

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Falls back to RGB_565 when the source has no known config; setHasAlpha below lets the
        // rounded corners stay transparent.
        Bitmap bitmap = pool.get(outWidth, outHeight, toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.RGB_565);
        int w = toTransform.getWidth();
        int h = toTransform.getHeight();
        // The crop is centered only on axes where the source is larger; a 500x400 source for a
        // 300x300 output starts at (100, 50).
        Bitmap cropped = Bitmap.createBitmap(toTransform, w > outWidth ? (w - outWidth) / 2 : 0, h > outHeight ? (h - outHeight) / 2 : 0, outWidth, outHeight);
        bitmap.setHasAlpha(true);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, outWidth, outHeight);
        final RectF rectF = new RectF(rect);
        final float roundPx = radiusPx;
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        return bitmap;
    }

    /**
     * The key is a fixed string with no size or radius in it.
     */
    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update("rounded transformation".getBytes());
    }
}
