/*
 * Draws its image clipped to a rounded rectangle over a white fill, then outlines it with a light
 * gray border 2dp wide. The corner radius comes from the static cornerRadius in dp, scaled by
 * screen density once per view at construction. The clip path and rectangle are built on the first
 * draw from the view's size at that moment.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundedImageView extends AppCompatImageView {
    /**
     * A change here only affects views created afterwards.
     */
    public static float cornerRadius = 8;
    private Path path;
    private RectF rect;
    private float radius;
    private float strokeWidth;
    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaths();
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaths();
    }

    private void initPaths() {
        path = new Path();
        // For example, 8dp at density 2.0 gives a 16px radius.
        radius = cornerRadius * getResources().getDisplayMetrics().density;
        strokeWidth = 2 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        if (rect == null) {
            rect = new RectF(0, 0, getWidth(), getHeight());
            path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        }
        paint.setColor(0xffffffff);
        // The fill is drawn before clipPath, so it covers the square corners as well as the
        // rounded area.
        canvas.drawRect(rect, paint);
        canvas.clipPath(path);
        super.onDraw(canvas);

        // The clip is still active here, so only the inner half of the stroke around the path is
        // visible.
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#eeeeee"));
        canvas.drawRoundRect(rect, radius, radius, paint);
    }
}
