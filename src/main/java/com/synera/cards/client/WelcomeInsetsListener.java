package com.synera.cards.client;

import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.synera.cards.megold.R;

/**
 * Sets the welcome screen's divider height to the system-window bottom inset minus the stable
 * bottom inset, at a fixed width of 10 px. For example, 168 and 48 give a height of 120 px. The
 * insets then go through the view's default handling and are returned unconsumed.
 */
class WelcomeInsetsListener implements OnApplyWindowInsetsListener {
    final WelcomeActivity activity;

    WelcomeInsetsListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
        int densityDpi = insets.getSystemWindowInsetBottom();
        int stableDpi = insets.getStableInsetBottom();
        activity.findViewById(R.id.divider).setLayoutParams(
                new LinearLayout.LayoutParams(10, densityDpi - stableDpi));
        ViewCompat.onApplyWindowInsets(v, insets);
        return insets;
    }
}
