package com.synera.cards.client.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Holds the views and the lowest offset that KeyboardPaddingListener reads and updates.
 */
public class KeyboardPaddingHelper {
    View contentView;
    View decorView;
    ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    int previousOffset;

    public KeyboardPaddingHelper(Activity activity, View contentView) {
        this.previousOffset = 0;
        this.layoutListener = new KeyboardPaddingListener(this);
        this.decorView = activity.getWindow().getDecorView();
        this.contentView = contentView;
        // Registers in the constructor on API 19 and up. registerLayoutListener re-registers the
        // same listener without adding a second copy, and below API 19 neither one registers anything.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
    }

    public void registerLayoutListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
            this.decorView.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
        }
    }
}
