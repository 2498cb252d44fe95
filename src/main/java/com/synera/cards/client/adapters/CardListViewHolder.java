/*
 * Holds the views of one card-list row that has a pin toggle. A click on the pin goes to the
 * adapter's setPinned with the position and card key given by bind, so bind must run before the
 * pin can act. Any other click on the row goes to itemClickListener with clickPosition.
 */
package com.synera.cards.client.adapters;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.megold.R;

public class CardListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    ImageView imageView;
    TextView titleView;
    TextView detailView;
    ImageView photoView;
    ImageView badgeView;
    TextView countView;
    ImageView pinView;
    TextView headerView;

    int clickPosition;
    AdapterView.OnItemClickListener itemClickListener;

    /**
     * Set only by bind and by the value setPinned returns. It is separate from clickPosition,
     * which drives item clicks.
     */
    private int position;
    private String cardKey;

    final CardListAdapter adapter;

    public CardListViewHolder(CardListAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        titleView = itemView.findViewById(R.id.item_cards_title);
        detailView = itemView.findViewById(R.id.item_cards_detail);
        imageView = itemView.findViewById(R.id.item_cards_image);
        photoView = itemView.findViewById(R.id.item_card_image_photo);
        countView = itemView.findViewById(R.id.item_card_image_count);
        badgeView = itemView.findViewById(R.id.item_card_image_badge);
        pinView = itemView.findViewById(R.id.item_card_pin);
        // The holder listens both on the pin and on the whole row, and onClick tells them apart by
        // view id.
        pinView.setOnClickListener(this);
        headerView = itemView.findViewById(R.id.listHeader);
        itemView.setOnClickListener(this);
    }

    public void bind(int position, String cardKey) {
        this.position = position;
        this.cardKey = cardKey;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.item_card_pin) {
            position = this.adapter.setPinned(this.position, this.cardKey, this.pinView);
        } else {
            if (itemClickListener != null)
                itemClickListener.onItemClick(null, view, clickPosition, clickPosition);
        }
    }
}
