package com.synera.cards.client.models;

import java.io.Serializable;

/**
 * Shipping option whose id is matched against the cart's shippingMethod. The fee is kept as text.
 */
public class ShipmentMethod implements Serializable {
    public int id;
    public int weight;
    public String name;
    public String remark;
    public String fee;
    public boolean selected;
    public String address;
}
