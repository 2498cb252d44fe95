/*
 * Diff rules for Order lists: two items are the same only when equals holds, which for Order means
 * the same object, and their contents match when both cardId and productCode are equal.
 */
package com.synera.cards.client.models;

import androidx.recyclerview.widget.DiffUtil;

final class OrderDiffCallback extends DiffUtil.ItemCallback<Order> {
    OrderDiffCallback() {
    }

    @Override
    public boolean areItemsTheSame(Order oldItem, Order newItem) {
        return oldItem.equals(newItem);
    }

    @Override
    public boolean areContentsTheSame(Order oldItem, Order newItem) {
        // cardId and productCode must be non-null on both items.
        return oldItem.cardId.contentEquals(newItem.cardId) && oldItem.productCode.contentEquals(newItem.productCode);
    }
}
