/*
 * Keeps DragAndSwipeListView's scrolling flag in step with the list: true in the touch-scroll and
 * fling states, false once idle. The per-frame onScroll positions are not used.
 */
package com.synera.cards.client.view;

import android.widget.AbsListView;

/**
 * Pauses swiping on DragAndSwipeListView while the list scrolls.
 */
class ScrollListener implements AbsListView.OnScrollListener {
    final DragAndSwipeListView list;

    ScrollListener(DragAndSwipeListView list) {
        this.list = list;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        list.scrolling = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
