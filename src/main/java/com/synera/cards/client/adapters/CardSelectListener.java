/*
 * Callback that receives the CardInfo of a tapped row; ShopCategoryViewHolder calls it from its
 * click handler.
 */
package com.synera.cards.client.adapters;

import com.synera.cards.client.models.CardInfo;

public interface CardSelectListener{
    void onCardSelected(CardInfo card);
}
