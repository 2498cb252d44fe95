package com.synera.cards.client.view;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * Vertical grid of spanCount columns for a list placed inside a NestedScrollView, where the list
 * measures its full content height and the outer view scrolls it.
 */
public class NestedGridLayoutManager extends GridLayoutManager {

    public NestedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
