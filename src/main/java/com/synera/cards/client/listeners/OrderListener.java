/*
 * Notifies a listener when an order is added or changed.
 */
package com.synera.cards.client.listeners;

import com.synera.cards.client.models.Order;

public interface OrderListener {
    public void onOrderAdded(Order order);
    public void onOrderChanged(Order order);
}
