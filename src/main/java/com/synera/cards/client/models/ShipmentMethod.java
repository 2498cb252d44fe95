package com.synera.cards.client.models;

import java.io.Serializable;

/**
 * Shipping option whose id is matched against the cart's shipmentId. The fee is kept as text.
 */
public class ShipmentMethod implements Serializable {
    public int id;
    public int position;
    public String name;
    public String description;
    public String fee;
    public boolean isDefault;
}
