/*
 * Passes changed orders to the fragment's openOrder and does nothing when an order is added.
 */
package com.synera.cards.client.fragments

import com.synera.cards.client.listeners.OrderListener
import com.synera.cards.client.models.Order

class OrderTapListener(private val fragment: ShopHomeFragment) : OrderListener {
    override fun onOrderAdded(order: Order) { }

    override fun onOrderChanged(order: Order) {
        fragment.openOrder(order)
    }
}
