package com.synera.cards.client.models;

import java.io.Serializable;
import java.util.List;

/**
 * A shop cart or order as the server returns it (update cart, order detail, place order,
 * reorder). paymentMethod and shippingMethod hold the chosen method ids as text; status is the
 * order status code (P, N, C, R, I).
 */
public class CartUpdateResponse implements Serializable {
    public int code;
    public String message;
    public boolean success;
    public String orderId;
    public String status;
    public String statusName;
    public String statusRemark;
    public long updated;
    public float totalPrice;
    public String currency;
    public String note;
    public List<Order> items;
    public List<PaymentMethod> paymentMethods;
    public String paymentMethod;
    public List<ShipmentMethod> shippingMethods;
    public String shippingMethod;
    public String shippingAddress;
}
