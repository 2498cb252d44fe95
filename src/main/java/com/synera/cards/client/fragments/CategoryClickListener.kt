/*
 * Opens the ShopSearch screen for a tapped category, passing the fragment's card id with the
 * category's name and id as extras; fragment.cardId must be set, which ShopListFragment does in
 * onAttach.
 */
package com.synera.cards.client.fragments

import android.content.Intent
import com.synera.cards.client.adapters.CardSelectListener
import com.synera.cards.client.models.CardInfo
import com.synera.cards.client.newhome.ShopSearch

class CategoryClickListener(private val fragment: ShopListFragment) : CardSelectListener {
    public override fun onCardSelected(category: CardInfo) {
        val intent = Intent(fragment.context, ShopSearch::class.java)
        intent.putExtra("card_arg", fragment.cardId)
        intent.putExtra("catname_arg", category.cardName)
        intent.putExtra("catid_arg", category.cardId)
        fragment.startActivity(intent)
    }
}
