/*
 * Looks up the four text views of one point-history row once, when the row is created, and keeps
 * the row root so the adapter can tint its background.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class PointHistoryViewHolder extends RecyclerView.ViewHolder {
    TextView nameView;
    TextView amountView;
    TextView usageIdView;
    TextView dateView;
    /**
     * Root view kept for the alternating background tint.
     */
    View rootView;

    public PointHistoryViewHolder(PointHistoryAdapter adapter, View view) {
        super(view);
        nameView = (TextView) view.findViewById(R.id.point_history_name);
        amountView = (TextView) view.findViewById(R.id.point_history_amount_positive);

        usageIdView = (TextView) view.findViewById(R.id.point_usage_id);
        dateView = (TextView) view.findViewById(R.id.point_histoyr_at);

        rootView = view;
    }
}
