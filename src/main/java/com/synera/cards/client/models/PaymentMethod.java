package com.synera.cards.client.models;

import java.io.Serializable;

/**
 * Payment option whose id is matched against the cart's paymentId.
 */
public class PaymentMethod implements Serializable {
    public int id;
    public int position;
    public String name;
    public String description;
    public boolean isDefault;
}
