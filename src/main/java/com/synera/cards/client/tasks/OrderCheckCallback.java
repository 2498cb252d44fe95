/*
 * Receives FindOrderTask's status, message, matched order or null, all orders and match index.
 */
package com.synera.cards.client.tasks;

import com.synera.cards.client.models.Order;

import java.util.ArrayList;

public interface OrderCheckCallback {
	
	public void onOrderChecked(boolean status, String msg, Order order, ArrayList<Order> orders, int position);

}
