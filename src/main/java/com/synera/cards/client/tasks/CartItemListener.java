package com.synera.cards.client.tasks;

import com.synera.cards.client.models.CartUpdateResponse;

/**
 * Receives the CartUpdateResponse that DetailedCartUpdateTask gets from placeOrder.
 */
public interface CartItemListener {
    public void onCartItemUpdated(CartUpdateResponse result);
}
