/*
 * Forwards a tap on a card list row to the CardlistFragment's listener, passing the id, name and
 * flags that the adapter reports for the tapped position.
 */
package com.synera.cards.client.fragments;

import android.view.View;
import android.widget.AdapterView;

class CardItemClickListener implements AdapterView.OnItemClickListener {
    final CardlistFragment fragment;

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // With no listener attached the tap is ignored; the fourth argument is true when the row
        // is not a cursor item.
        if (fragment.listener != null)
            fragment.listener.onCardSelected(position, fragment.adapter.getCardId(position),
                    fragment.adapter.getCardName(position),
                    !fragment.adapter.isCursorItem(position),
                    fragment.adapter.isExpired(position),
                    fragment.adapter.getBadge(position));
    }

    CardItemClickListener(CardlistFragment fragment_) {
        fragment = fragment_;
    }
}
