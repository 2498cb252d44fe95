/*
 * Forwards any click on the view it is set on to ShopList.openCheckout for the list it was built
 * with.
 */
package com.synera.cards.client.newhome;

import android.view.View;

class CheckoutClickListener implements View.OnClickListener {
    final ShopList list;

    CheckoutClickListener(ShopList list) {
        this.list = list;
    }

    @Override
    public void onClick(View view) {
        list.openCheckout();
    }
}
