package com.synera.cards.client.view;

import android.view.MotionEvent;
import android.view.View;

/*
 * Touch listener that increments the list's dismissMessageId on every touch.
 */
class DragTouchListener implements View.OnTouchListener {

    final DragAndSwipeListView dragAndSwipeListView;
    /**
     * Constructor, sets dragAndSwipeListView variable
     *
     */
    DragTouchListener(DragAndSwipeListView list) {
        dragAndSwipeListView = list;
    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {
        // Every touch event, moves included, raises the counter. Returning false lets the list
        // handle the event as usual.
        dragAndSwipeListView.dismissMessageId++;
        return false;
    }
}
