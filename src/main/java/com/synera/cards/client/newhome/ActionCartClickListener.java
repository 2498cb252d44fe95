/*
 * Forwards a click on the action-bar cart view, wired in ShopSearch.onCreateOptionsMenu, to
 * ShopSearch.openCheckout.
 */
package com.synera.cards.client.newhome;

import android.view.View;

class ActionCartClickListener implements View.OnClickListener {
    final ShopSearch search;

    ActionCartClickListener(ShopSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {
        search.openCheckout();
    }
}
