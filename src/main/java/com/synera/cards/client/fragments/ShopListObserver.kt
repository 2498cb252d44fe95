/*
 * Shows the list with the new categories when results are non-empty and the empty view otherwise,
 * stopping any running refresh either way.
 */
package com.synera.cards.client.fragments

import android.view.View
import androidx.lifecycle.Observer
import com.synera.cards.client.models.CardInfo

class ShopListObserver(private val fragment: ShopListFragment) : Observer<List<CardInfo>> {
    override fun onChanged(categories: List<CardInfo>?) {
        // On null or empty results the adapter gets no new items; only visibility changes, so it
        // keeps what it last held.
        if(categories == null || categories.isEmpty()) {
            fragment.emptyView.visibility = View.VISIBLE
            fragment.list.visibility = View.GONE
            if(fragment.swipeRefresh.isRefreshing)
                fragment.swipeRefresh.isRefreshing = false
        } else {
            fragment.emptyView.visibility = View.GONE
            fragment.list.visibility = View.VISIBLE
            fragment.shopAdapter.setItems(categories)
            // The refresh spinner is cleared here and in the empty branch, whenever a result arrives.
            if(fragment.swipeRefresh.isRefreshing)
                fragment.swipeRefresh.isRefreshing = false
        }
    }
}
