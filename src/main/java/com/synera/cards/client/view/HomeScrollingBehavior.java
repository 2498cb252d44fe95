/*
 * Coordinator behavior that hides a LinearLayout child by sliding it down its own height when
 * content scrolls forward and brings it back when content scrolls back. onLayoutChild records the
 * height used as the hide offset, onStartNestedScroll accepts only vertical scrolls, and
 * onNestedScroll forwards each scroll step to onScroll, which animates only when the visible flag
 * changes.
 */
package com.synera.cards.client.view;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class HomeScrollingBehavior extends CoordinatorLayout.Behavior {
	private boolean visible;
	private int height;

	public HomeScrollingBehavior() {
		visible = true;
	}

	/**
	 * Records the child's height on each layout pass and returns false so CoordinatorLayout still
	 * places the child itself.
	 */
	public boolean layoutChild(CoordinatorLayout parent, LinearLayout child, int layoutDirection) {
		height = child.getHeight();
		return false;
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
		return this.layoutChild(parent, (LinearLayout) child, layoutDirection);
	}

	@Override
	public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		this.onScroll(coordinatorLayout, (LinearLayout) child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type);
	}

	@Override
	public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, View child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
		return this.shouldStartNestedScroll(coordinatorLayout, (LinearLayout) child, directTargetChild, target, nestedScrollAxes, type);
	}

	public void onScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull LinearLayout child, @NonNull 	View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type) {
		String text = dyUnconsumed + ";" + dyConsumed;
		// Positive dy hides the child and negative dy shows it; the visible flag means each change
		// starts one 100 ms animation instead of one per scroll event.
		if (dyUnconsumed > 0 || dyConsumed > 0) {

			if (this.visible) {
				visible = false;
				child.clearAnimation();
				child.animate().translationY(height).setDuration(100L);
			}
		} else if (dyUnconsumed < 0 || dyConsumed < 0) {
			if (!this.visible) {
				visible = true;
				child.clearAnimation();
				child.animate().translationY(0).setDuration(100L);
			}
		}
		return;
	}

	public boolean shouldStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, LinearLayout child, @NonNull View directTargetChild, @NonNull View target, int nestedScrollAxes, int type) {
		// 2 is the vertical scroll axis flag; equality accepts only purely vertical nested
		// scrolls.
		return nestedScrollAxes == 2;
	}
}
