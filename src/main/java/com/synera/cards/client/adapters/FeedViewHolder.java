/*
 * Holds the views of one feed row and turns taps and long presses on it into AdapterView-style
 * item callbacks. The position and both listener fields are set outside this class and read when
 * the tap happens. Both callbacks pass null as the parent and pass the position as both the
 * position and the id.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
    TextView detailView;
    ImageView iconView;
    ImageView imageView;
    TextView dateView;

    int position;
    int viewType;
    View rootView;
    public ImageView usedView;
    ImageView expiredView;

    AdapterView.OnItemClickListener itemClickListener;
    AdapterView.OnItemLongClickListener itemLongClickListener;

    public FeedViewHolder(CouponCursorAdapter adapter, View view, int type) {
        super(view);
        viewType = type;

        detailView = (TextView) view.findViewById(R.id.item_feed_detail);
        iconView = (ImageView) view.findViewById(R.id.item_feed_icon);
        imageView = (ImageView) view.findViewById(R.id.item_feed_image);
        dateView = (TextView) view.findViewById(R.id.item_feed_date);

        // Marker images are looked up only when the adapter shows markers. Otherwise usedView and
        // expiredView stay null, so callers must check showMarkers before touching them.
        if (adapter.showMarkers) {
            expiredView = (ImageView) view.findViewById(R.id.item_feed_expired);
            usedView = (ImageView) view.findViewById(R.id.item_feed_used);
        }

        rootView = view;

        // The detail text gets the same handler as the row, so a tap on the text also reaches the
        // item click listener with the row's position.
        detailView.setOnClickListener(this);
        view.setOnClickListener(this);

        view.setOnLongClickListener(this);
        view.setLongClickable(true);
    }

    @Override
    public void onClick(View view) {
        // Without a listener, a tap does nothing.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(null, view, position, position);
        }
    }

    /**
     * Returns true after the listener runs, consuming the event. Returns true when there
     * is no listener.
     */
    @Override
    public boolean onLongClick(View view) {
        if (itemLongClickListener != null) {
            itemLongClickListener.onItemLongClick(null, view, position, position);

            return true;
        } else {
            return true;
        }
    }
}
