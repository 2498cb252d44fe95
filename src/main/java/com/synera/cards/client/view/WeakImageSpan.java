/*
 * An image span that holds its drawable only through a weak reference and fetches it again from
 * ImageSpan.getDrawable after it has been collected. getSize reports the drawable's right bound as
 * the width and copies the paint's own font metrics, so the image does not change the line height.
 * For variant -12, draw centers the drawable between the line's top and bottom. Every other
 * variant uses ImageSpan's drawing.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public class WeakImageSpan extends ImageSpan {

    private int variant;
    public WeakImageSpan(Context context, int resourceId, int variant) {
        super(context, resourceId);
        this.variant = variant;
    }
    private WeakReference drawableRef;

    /**
     * Returns the cached drawable while the reference still holds it. Otherwise it calls
     * getDrawable and caches the new result.
     */
    private Drawable getCachedDrawable() {
        Drawable d = null;
        if (drawableRef != null)
            d = (Drawable) drawableRef.get();

        if (d == null) {
            d = getDrawable();
            drawableRef = new WeakReference(d);
        }

        return d;
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text,
                     int start, int end, float x,
                     int top, int y, int bottom, @NonNull Paint paint) {
        if (variant != -12) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        } else {
            // Center the drawable vertically within the line
            Drawable b = getCachedDrawable();
            // save and restore keep the translation from affecting later text drawing.
            canvas.save();
            // For example, top 0, bottom 40 and an image 24 tall give 20 - 12 = 8.
            int transY = (bottom + top) / 2 - b.getIntrinsicHeight() / 2;
            canvas.translate(x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getSize(Paint paint, CharSequence text,
                       int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getCachedDrawable();
        Rect rect = d.getBounds();

        // fm is null when only the width is needed. Otherwise the span copies the paint's metrics
        // so the line keeps its normal height.
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fm.ascent = fmPaint.ascent;
            fm.descent = fmPaint.descent;

            fm.top = fmPaint.top;
            fm.bottom = fmPaint.bottom;
        }

        // The width is bounds.right, which equals the drawable's width when its bounds start at 0.
        return rect.right;
    }
}
