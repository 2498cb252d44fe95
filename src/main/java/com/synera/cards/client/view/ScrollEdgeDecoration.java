/*
 * On every draw pass, tells a listener whether the adapter's last item is attached with its bottom
 * edge inside the list. If the last attached child is the final adapter item and its bottom is at
 * or above the list's height, onReachedBottom fires. In every other case onLeftBottom fires.
 * Nothing is drawn, and the callbacks repeat on every frame.
 */
package com.synera.cards.client.view;

import android.graphics.Canvas;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ScrollEdgeDecoration extends RecyclerView.ItemDecoration {
    ScrollPositionListener listener;
    public ScrollEdgeDecoration(ScrollPositionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        // When no child is attached, neither callback fires.
        if (childCount > 0) {
            // Do something with the last view
            View lastView = parent.getChildAt(childCount - 1);
            int bottom = lastView.getBottom();
            int adapterPosition = parent.getChildAdapterPosition(lastView);
            if (adapterPosition == parent.getAdapter().getItemCount() - 1) {
                if (bottom <= parent.getHeight()) {
                    listener.onReachedBottom();
                } else {
                    listener.onLeftBottom();
                }
            } else {
                listener.onLeftBottom();
            }
        }
        // The base class's two-argument version draws nothing.
        onDrawOver(c, parent);
    }
}
