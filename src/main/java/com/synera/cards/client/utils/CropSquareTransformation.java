/*
 * Glide transformation that cuts a centered panel from the source, shaped by the requested aspect
 * ratio, rounds its corners and can turn it a quarter turn. transform sizes the panel from the
 * source height, clamps it to the source, copies the middle region, paints it through a shader
 * onto a pooled bitmap, and rotates last when asked.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Transform : crop center like CSS background: center center cover
 */

class CropSquareTransformation extends BitmapTransformation {
    boolean rotate = false;
    /**
     * Corner radius in pixels; the constructor replaces this default with 16 dp times the screen
     * density, e.g. 32 px at density 2.
     */
    int radius = 1;
    public CropSquareTransformation(Context context, boolean rotate) {
        super();
        this.rotate = rotate;
        radius = (int) (16 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The requested size only sets the aspect, and the panel scales with the source height in
     * units of 380 px, so the result has the panel's size (sides swapped when rotated). Example: a
     * 1000x760 source and 300x150 target give ratio 2.0 and panel_ratio 2.0, so panel_h is 642,
     * panel_w 1284 is clamped to 1000, and the crop starts at (0, 59).
     */
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int image_wq, int image_hq) {
        // The target sides are swapped first because the panel is built unrotated and turned 90
        // degrees at the end.
        if (rotate) {
            int m = image_wq;
            image_wq = image_hq;
            image_hq = m;
        }
        // keep the longer side in image_wq
        if (image_wq < image_hq) {
            int m = image_wq;
            image_wq = image_hq;
            image_hq = m;
        }
        int image_w = bitmap.getWidth();
        int image_h = bitmap.getHeight();
        double panel_ratio = (double) image_h / 380.0;
        int panel_w, panel_h;
        double image_ratio;
        boolean portret = true;
        if (image_hq > image_wq) {
            image_ratio = (double) image_hq / (double) image_wq;
            portret = false;
        } else {
            image_ratio = (double) image_wq / (double) image_hq;
        }
        // Aspects under the golden ratio fix the width at 517 units and derive the height; wider
        // ones fix the height at 321 units. Example: target 200x160 on that source gives width
        // 1034, clamped to 1000, and height 800.
        if (image_ratio < 1.61803398875) {
            panel_w = (int) (517 * panel_ratio);
            if (panel_w > image_w) {
                panel_w = image_w;
            }
            panel_h = (int) ((double) panel_w / image_ratio);
            if (!portret) {
                panel_h = (int) ((double) panel_w * image_ratio);
            }
        } else {
            panel_h = (int) (321 * panel_ratio);
            if (panel_h > image_h) {
                panel_h = image_h;
            }
            panel_w = (int) ((double) panel_h * image_ratio);
            if (!portret) {
                panel_w = (int) ((double) panel_h / image_ratio);
            }
        }
        // These clamps keep the region inside the source, as createBitmap requires; the 800 above
        // becomes 760.
        if (panel_h > image_h) {
            panel_h = image_h;
        }
        if (panel_w > image_w) {
            panel_w = image_w;
        }
        int panel_x = (image_w - panel_w) / 2;
        int panel_y = (image_h - panel_h) / 2;
        Bitmap cropped;
        cropped = Bitmap.createBitmap(bitmap, panel_x, panel_y, panel_w, panel_h);
        Bitmap result = pool.get(panel_w, panel_h, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(panel_w, panel_h, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rectF = new RectF(0f, 0f, panel_w, panel_h);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        // createBitmap can return the source itself when the region covers it whole, so only a
        // separate copy is recycled.
        if (cropped != bitmap) {
            cropped.recycle();
        }
        if (rotate) {
            Matrix matrix = new Matrix();

            matrix.postRotate(90);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // The key includes the rotate flag and radius, so each variant is cached apart.
        messageDigest.update(("cropssquare transformation" + rotate + radius).getBytes());
    }
}
