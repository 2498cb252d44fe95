/*
 * Callback that receives the order id of a tapped order row.
 */
package com.synera.cards.client.adapters;

public interface OrderActionListener {
    public void onAction(String orderId);
}
