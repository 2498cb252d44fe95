package com.synera.cards.client.tasks;

import com.synera.cards.client.models.CartUpdateResponse;

/**
 * Receives the latest order detail fetched by CartLoadTask.
 */
public interface CartLoadListener {
    public void onCartLoaded(CartUpdateResponse result);
}
