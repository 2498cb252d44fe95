/*
 * Holds the review list's header row view with no bound fields; ReviewAdapter creates it for
 * position 0.
 */
package com.synera.cards.client.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class ReviewHeaderViewHolder extends RecyclerView.ViewHolder {
    public ReviewHeaderViewHolder(ReviewAdapter reviewAdapter, View itemView) {
        super(itemView);

    }
}
