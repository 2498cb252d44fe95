/*
 * Forwards changed orders to openOrder on the ShopHomeFragment given at construction.
 */
package com.synera.cards.client.fragments

import com.synera.cards.client.listeners.OrderListener
import com.synera.cards.client.models.Order

class OrderSelectListener(private val fragment: ShopHomeFragment) : OrderListener {
    override fun onOrderAdded(order: Order) { TODO("not implemented") }
    public override fun onOrderChanged(order: Order) {
        fragment.openOrder(order)
    }
}
