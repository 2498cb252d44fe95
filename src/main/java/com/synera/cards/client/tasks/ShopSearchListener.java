package com.synera.cards.client.tasks;

/**
 * Declares no methods; NearbyShopsTask casts values of this type to CreditsBuyFragment.
 */
public interface ShopSearchListener {
}
