/*
 * Forwards order events to a CardOrderFragment. Both events first call openFilterUrl. An added
 * order refreshes the list by its product code, and a changed order opens OrderDetailActivity with
 * the order serialized under "product".
 */
package com.synera.cards.client.fragments

import android.content.Intent
import android.os.Bundle
import com.synera.cards.client.OrderDetailActivity
import com.synera.cards.client.listeners.OrderListener
import com.synera.cards.client.models.Order

class OrderListenerAdapter(private val fragment: CardOrderFragment) : OrderListener {

    override fun onOrderAdded(order: Order) {
        fragment.openFilterUrl()
        val prodcode = order.productCode
        fragment.refreshOrders(prodcode)
    }

    override fun onOrderChanged(order: Order) {
        fragment.openFilterUrl()
        val intent = Intent(fragment.context, OrderDetailActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("product", order)
        intent.putExtras(bundle)
        // The result comes back to the fragment's onActivityResult with request code 3478.
        fragment.startActivityForResult(intent, 3478)
    }
}
