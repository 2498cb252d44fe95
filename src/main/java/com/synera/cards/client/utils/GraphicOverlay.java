/*
 * A view that, on each draw, calls draw on every element of its graphics set while holding a
 * private lock.
 */
package com.synera.cards.client.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class GraphicOverlay extends View {
    /**
     * Guards the preview sizes and the graphics set, so a draw never sees the set while another
     * holder of the lock is changing it.
     */
    private final Object lock = new Object();
    private int previewWidth;
    private int previewHeight;
    /**
     * A raw HashSet: each element is cast to CanvasDrawer when drawn, so the set fixes no draw
     * order and any other element type throws ClassCastException.
     */
    private Set graphics = new HashSet();

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (lock) {
            if (previewWidth != 0 && previewHeight != 0) {
                canvas.getWidth();
                int i = previewWidth;
                canvas.getHeight();
                int j = previewHeight;
            }
            Iterator iterator = graphics.iterator();
            while (iterator.hasNext())
                ((CanvasDrawer) iterator.next()).draw(canvas);
        }
    }
}
