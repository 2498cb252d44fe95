/*
 * Each of the five data-change callbacks ignores its positions and counts and calls the recycler's
 * updateEmptyState, so every kind of change, from a full reset to a single move, leads to the same
 * recheck. The observer gets these calls only once it is registered with an adapter.
 */
package com.synera.cards.client.view;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Updates MyRecyclerView's empty view whenever its adapter's data changes.
 */
class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {
    final MyRecyclerView recyclerView;

    AdapterChangeObserver(MyRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onChanged() {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        recyclerView.updateEmptyState();
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        recyclerView.updateEmptyState();
    }
}
