package com.synera.cards.client.models;

import androidx.recyclerview.widget.DiffUtil;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    /**
     * Shared diff callback for list adapters. Identity and content rules are in OrderDiffCallback.
     */
    public static DiffUtil.ItemCallback itemCallback = new OrderDiffCallback();
    public String name;
    public String description;
    public String imageUrl;
    public String unit;
    public String category;
    public String shopName;
    public String updatedAt;
    public String productCode;
    public boolean available;
    public boolean promotion;
    public String label;
    /**
     * The full constructor never sets this, so every new Order starts at quantity 0.
     */
    public int quantity = 0;
    public float totalPrice;
    public float unitPrice;

    /**
     * Creates an order with null text fields, zero prices and both flags false.
     */
    public Order() {
        this(null, null, null, null, null, null, null, null, null, 0.0f, 0.0f, false, null, null, false, null, null, null);
    }

    /**
     * sku, brand, color, size, tags and remark are accepted but not stored. label and quantity are
     * left as they are.
     */
    public Order(String productCode, String sku, String name, String description, String brand, String color, String size, String imageUrl, String unit, float unitPrice, float totalPrice, boolean available, String category, String shopName, boolean promotion, List tags, String remark, String updatedAt) {
        this.productCode = productCode;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.unitPrice = unitPrice;
        this.unit = unit;
        this.available = available;
        this.category = category;
        this.shopName = shopName;
        this.promotion = promotion;
        this.updatedAt = updatedAt;
        this.totalPrice = totalPrice;
    }
}
