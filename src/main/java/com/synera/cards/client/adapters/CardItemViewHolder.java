/*
 * Holds the views of one card-list row and forwards its clicks to an
 * AdapterView.OnItemClickListener. The row is either a card with a title or a bare show-all
 * control. clickPosition and itemClickListener are never assigned here, so the code that binds the
 * row must set them.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class CardItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public TextView titleView;
    public Button renewButton;
    public ImageView imageView;
    public TextView detailView;
    public ImageView badgeView;
    public TextView sectionTitleView;

    int clickPosition;
    AdapterView.OnItemClickListener itemClickListener;

    public CardItemViewHolder(OnlineCardsAdapter adapter, View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(R.id.item_cards_title);
        // Without a title view the layout is the show-all row: only that control gets the
        // listener, and the other view fields stay null.
        if (this.titleView != null) {
            this.renewButton = itemView.findViewById(R.id.item_card_button_renew);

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

        // clickPosition serves as both the position and the id, and the parent argument is null.
        if (itemClickListener != null)
            itemClickListener.onItemClick(null, view, this.clickPosition, this.clickPosition);
    }
}
