/*
 * A CoordinatorLayout behavior that moves a LinearLayout vertically in step with an AppBarLayout.
 * layoutDependsOn makes any AppBarLayout a dependency. Each time one changes,
 * onDependentViewChanged translates the child by the app bar's Y offset as a fraction of its
 * height, scaled to the child's height.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;

public class ScrollingBehavior extends CoordinatorLayout.Behavior<LinearLayout> {

    public ScrollingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public boolean dependsOnAppBar(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependency instanceof AppBarLayout;
    }

    public boolean translateForAppBar(CoordinatorLayout parent, LinearLayout child, View dependency) {
        if (dependency instanceof AppBarLayout) {
            int maxHeight = dependency.getMeasuredHeight();
            int chidlHeight = child.getMeasuredHeight();
            float scrollTop = dependency.getY();
            float scrollBottom = child.getY();
            // For example, an app bar 200px tall at y = -50 with a 100px child gives -25, so the
            // child moves down by 25px.
            float percentage = scrollTop / maxHeight * chidlHeight;
            ViewCompat.setTranslationY(child, -percentage);
        }
        // Returning true tells CoordinatorLayout that the child changed, even when the dependency
        // is not an AppBarLayout.
        return true;
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return dependsOnAppBar(parent, child, dependency);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, LinearLayout child, View dependency) {
        return translateForAppBar(parent, child, dependency);
    }
}
