/*
 * Holds the views of a card-list row whose renew button is hidden, and forwards clicks to an
 * AdapterView.OnItemClickListener set by the binding code. A row without a title view is a
 * show-all row, where only that control listens.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class HiddenRenewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public Button renewButton;
    public ImageView imageView;
    public TextView detailView;
    public ImageView badgeView;
    public TextView sectionTitleView;

    int clickPosition;
    AdapterView.OnItemClickListener itemClickListener;

    public HiddenRenewViewHolder(CardListAdapter adapter, View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(R.id.item_cards_title);
        if (this.titleView != null) {
            this.renewButton = itemView.findViewById(R.id.item_card_button_renew);
            // INVISIBLE hides the button but keeps its space in the layout, unlike GONE.
            this.renewButton.setVisibility(View.INVISIBLE);
            this.imageView = itemView.findViewById(R.id.item_cards_image);
            this.detailView = itemView.findViewById(R.id.item_cards_detail);
            this.badgeView = itemView.findViewById(R.id.item_card_image_badge);
            this.sectionTitleView = itemView.findViewById(R.id.section_title);
            itemView.setOnClickListener(this);
        } else {
            itemView.findViewById(R.id.showall).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {

        // Reports clickPosition as both position and id, with a null parent, and does nothing
        // until itemClickListener is set.
        if (itemClickListener != null)
            itemClickListener.onItemClick(null, view, this.clickPosition, this.clickPosition);
    }
}
