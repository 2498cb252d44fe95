/*
 * Plain data holder for one item; only selected is given an explicit initial value, false.
 */
package com.synera.cards.client.models;

public class ItemSummary {
    public String cdid;
    public String creditName;
    public String unit;
    public String description;
    public double amount;
    public boolean selected = false;
    public boolean canBuy;
}
