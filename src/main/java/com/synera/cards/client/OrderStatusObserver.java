/*
 * Casts each emitted value to Integer and passes it to the order screen's cart count, skipping it
 * while cartCountView is still null.
 */
package com.synera.cards.client;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

class OrderStatusObserver implements Observer {
    final OrderDetailActivity orderActivity;

    OrderStatusObserver(OrderDetailActivity activity) {
        orderActivity = activity;
    }

    @Override
    public void onChanged(@Nullable Object o) {
        Integer set = (Integer) o;
        if (orderActivity.cartCountView != null) {
            orderActivity.setCartCount(set);
        }
    }
}
