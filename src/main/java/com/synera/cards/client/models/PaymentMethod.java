package com.synera.cards.client.models;

import java.io.Serializable;

/**
 * Payment option whose id is matched against the cart's paymentMethod.
 */
public class PaymentMethod implements Serializable {
    public int id;
    public int weight;
    public String name;
    public String remark;
    public boolean selected;
}
