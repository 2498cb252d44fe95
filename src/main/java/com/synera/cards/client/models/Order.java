/*
 * Serializable line item used by the cart and checkout code. Its quantity and unitPrice drive the
 * checkout total, and productCode identifies it when quantities change. The static itemCallback
 * lets list adapters diff orders through OrderDiffCallback.
 */
package com.synera.cards.client.models;

import androidx.recyclerview.widget.DiffUtil;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {
    /**
     * One instance shared by all lists. Its item check uses equals, which Order does not override,
     * so two orders count as the same item only when they are the same object.
     */
    public static DiffUtil.ItemCallback itemCallback = new OrderDiffCallback();
    public String name;
    public String description;
    public String imageUrl;
    public String imagePath;
    public String guidePath;
    public String logoPath;
    public String cardId;
    public String productCode;
    public boolean canTry;
    public boolean canBuy;
    public String currency;
    public String detail;
    public boolean inCart;
    /**
     * Starts at 0 and neither constructor sets it, so CheckoutViewModel.addOrder sets it to 1 on
     * first insert.
     */
    public int quantity = 0;
    public float priceBeforeDiscount;
    public float unitPrice;

    public Order() {
        // Leaves every field at its default: null text, 0 prices and false flags.
        this(null, null, null, null, null, null, null, null, null, 0.0f, 0.0f, false, null, null, false, null, null, null);
    }

    /**
     * label, cdid, creditName, creditUnit and images are accepted but not stored. currency and
     * quantity are left as they are.
     */
    public Order(String productCode, String label, String name, String description, String cdid, String creditName, String creditUnit, String imageUrl, String imagePath, float unitPrice, float priceBeforeDiscount, boolean canTry, String guidePath, String logoPath, boolean canBuy, List images, String detail, String cardId) {
        this.productCode = productCode;
        this.name = name;
        this.description = description;
        this.imageUrl = imageUrl;
        this.unitPrice = unitPrice;
        this.imagePath = imagePath;
        this.canTry = canTry;
        this.guidePath = guidePath;
        this.logoPath = logoPath;
        this.canBuy = canBuy;
        this.cardId = cardId;
        this.detail = detail;
        this.priceBeforeDiscount = priceBeforeDiscount;
    }
}
