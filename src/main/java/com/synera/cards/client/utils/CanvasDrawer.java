/*
 * Subclasses supply draw(Canvas), which paints onto whatever canvas the caller passes in.
 */
package com.synera.cards.client.utils;

import android.graphics.Canvas;

public abstract class CanvasDrawer {
    public abstract void draw(Canvas canvas);
}
