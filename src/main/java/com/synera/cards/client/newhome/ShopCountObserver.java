/*
 * Passes each new cart count from the observed data, together with the owning list, to the static
 * ShopList.updateCount.
 */
package com.synera.cards.client.newhome;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

class ShopCountObserver implements Observer<Integer> {
    final ShopList list;

    ShopCountObserver(ShopList list) {
        this.list = list;
    }

    @Override
    public void onChanged(@Nullable Integer integer) {
        ShopList.updateCount(list, integer);
    }
}
