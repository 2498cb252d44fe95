/*
 * Sizes the collapsing toolbar from window insets so its height covers the top system inset plus a
 * fixed 96 dp. It then lets default inset handling run on the view and returns the insets
 * unchanged.
 */
package com.synera.cards.client;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

class CardHomeInsetsListener implements OnApplyWindowInsetsListener {
    final CardHomeActivity activity;

    CardHomeInsetsListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets)
    {
        final int top = insets.getSystemWindowInsetTop();
        final int bottom = insets.getStableInsetBottom();
        String.format("%s %s", top, bottom);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) activity.collapsingToolbar.getLayoutParams();
        // The dp value is converted with display density; at density 2.0 and a 48 px top inset the
        // height becomes 48 + 192 = 240 px.
        params.height = top + (int) (activity.collapsingToolbar.getContext().getResources().getDisplayMetrics().density * 96);
        activity.collapsingToolbar.setLayoutParams(params);

        ViewCompat.onApplyWindowInsets(v, insets);
        return insets;
    }
}
