/*
 * Turns the activity's pull-to-refresh layout on only while its scroll view sits at the top, so
 * dragging down mid-content scrolls instead of refreshing. It reads the activity's scrollView and
 * refreshLayout fields on every scroll change.
 */
package com.synera.cards.client;

import android.view.ViewTreeObserver;

class OrderDetailScrollListener implements ViewTreeObserver.OnScrollChangedListener {
    final com.synera.cards.client.OrderDetailActivity activity;
    OrderDetailScrollListener(com.synera.cards.client.OrderDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollChanged() {
        // Only allow the refresh gesture while scrolled to the top
        if (activity.scrollView.getScrollY() == 0) {
            activity.refreshLayout.setEnabled(true);
        } else {
            activity.refreshLayout.setEnabled(false);
        }
    }
}
