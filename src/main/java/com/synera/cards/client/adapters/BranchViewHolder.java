/*
 * Holds the views of one branch row and forwards taps to the item click listener that
 * BranchAdapter.bindItem stores, together with the row position.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class BranchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public TextView nameView;
    public ImageView iconView;
    public TextView detailView;
    public TextView telView;
    /**
     * Written by BranchAdapter.bindItem on every bind, so a recycled holder reports its current
     * row.
     */
    int position;
    AdapterView.OnItemClickListener listener;

    public BranchViewHolder(final BranchAdapter listAdapter, View v) {
        super(v);
        nameView = (TextView) v.findViewById(R.id.item_name);
        iconView = (ImageView) v.findViewById(R.id.item_icon);
        detailView = (TextView) v.findViewById(R.id.item_detail);
        telView = (TextView) v.findViewById(R.id.item_tel);
        v.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The parent argument is null, and the position is passed as both position and id,
        // matching BranchAdapter.getItemId.
        if(this.listener != null) this.listener.onItemClick(null, view, this.position, this.position);

    }
}
