/*
 * On each global layout, measures how far the window's visible frame ends above the display height
 * and sets that gap, less the most negative gap seen before, as the content view's bottom padding.
 * It shares contentView, decorView and previousOffset with its owning helper.
 */
package com.synera.cards.client.utils;

import android.graphics.Rect;
import android.view.ViewTreeObserver;

class KeyboardPaddingListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final KeyboardPaddingHelper owner;

    KeyboardPaddingListener(KeyboardPaddingHelper helper) {
        owner = helper;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        owner.decorView.getWindowVisibleDisplayFrame(rect);
        // With a display height of 2000 and a visible frame bottom of 1200, i is 800.
        int i = owner.decorView.getContext().getResources().getDisplayMetrics().heightPixels - rect.bottom;
        if (i > 0) {
            // Padding is set only when it differs, so a layout that this call triggers does not
            // set the same value again; with previousOffset at -100 and i at 800, the padding is
            // 900.
            if (owner.contentView.getPaddingBottom() != i - owner.previousOffset)
                owner.contentView.setPadding(0, 0, 0, i - owner.previousOffset);
        } else if (i < 0) {
            // A negative gap only lowers previousOffset, so it stays at the most negative gap seen
            // and is always zero or below.
            if (i < owner.previousOffset)
                owner.previousOffset = i;
        }else if (owner.contentView.getPaddingBottom() != 0)
            owner.contentView.setPadding(0, 0, 0, 0);
    }
}
