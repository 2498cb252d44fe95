/*
 * Image view that takes the width its parent offers and derives its height from the drawable's
 * aspect ratio, rounding up.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AspectImageView extends AppCompatImageView {
    int measuredWidth;
    int measuredHeight;

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();

        if (drawable != null) {
            measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Example: width 300 with a 200x100 drawable gives ceil(300 * 100 / 200) = 150.
            measuredHeight = (int) Math.ceil((float) measuredWidth * (float) drawable.getIntrinsicHeight() / (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(measuredWidth, measuredHeight);
        } else {
            // Without a drawable the last computed size is reused, so clearing the image does not
            // change the layout; before any drawable it measures normally.
            if (measuredWidth != 0 && measuredHeight != 0) {
                setMeasuredDimension(measuredWidth, measuredHeight);
            } else {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }
}
