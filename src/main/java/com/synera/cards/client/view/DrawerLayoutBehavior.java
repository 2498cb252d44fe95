/*
 * Coordinator behavior that keeps the scrolling-view offset under an app bar and also slides the
 * child's create_bar by a multiple of how far the app bar has moved.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.synera.cards.megold.R;

public class DrawerLayoutBehavior extends AppBarLayout.ScrollingViewBehavior {
	public DrawerLayoutBehavior(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
		return dependency instanceof AppBarLayout;
	}
	@Override
	public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
		super.onDependentViewChanged(parent,child,dependency);
		if (dependency instanceof AppBarLayout) {
			View bar = child.findViewById(R.id.create_bar);


			float headerHeight = dependency.getMeasuredHeight();
			float y = ViewCompat.getY(dependency);

			if (bar != null) {
				float barHeight = bar.getMeasuredHeight();
				float yBar = ViewCompat.getY(bar);
				// Example: header 200 and bar 50; at y 0 the bar shifts up by 50, at y -100 the
				// term is -75 + 50, so it shifts down by 25.
				ViewCompat.setTranslationY(bar,- ((y / headerHeight * barHeight *3) + barHeight));
			}
		}
		return true;
	}
}
