package com.synera.cards.client.models;

/**
 * Summary row with an amount. selected starts false.
 */
public class ItemSummary {
    public String id;
    public String name;
    public String description;
    public double amount;
    public boolean selected = false;
}
