/*
 * Opens ShopSearch for the list's card when the touched view is released.
 */
package com.synera.cards.client.newhome;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

class SearchOpenListener implements View.OnTouchListener {
    final ShopList list;

    SearchOpenListener(ShopList list) {
        this.list = list;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Down and move events are consumed without any action, so the view gets no ordinary click
        // handling and only the release starts the search screen.
        if (motionEvent.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        Intent intent = new Intent(list.context, ShopSearch.class);
        // The card is passed under "card_arg", the same key that ShopSearch.onCreate reads.
        intent.putExtra("card_arg", list.cardId);
        list.startActivity(intent);
        return true;
    }
}
