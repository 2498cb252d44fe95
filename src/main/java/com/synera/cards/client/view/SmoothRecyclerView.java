/*
 * A RecyclerView whose flings go farther. fling doubles both velocities before passing them on,
 * and RecyclerView still clamps them to its maximum fling velocity.
 */
package com.synera.cards.client.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

public class SmoothRecyclerView extends RecyclerView {
    public SmoothRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SmoothRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        return super.fling(2 * velocityX, 2 * velocityY);
    }
}
