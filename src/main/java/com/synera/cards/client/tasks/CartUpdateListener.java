package com.synera.cards.client.tasks;

import com.synera.cards.client.models.CartUpdateResponse;

/**
 * Receives the CartUpdateResponse produced by CartUpdateTask's updateCart call.
 */
public interface CartUpdateListener {
    public void onCartUpdated(CartUpdateResponse result);
}
