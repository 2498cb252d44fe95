/*
 * Applies a new product list to OrderListFragment. It stops the refresh indicator, shows the "no
 * products" text for a null or empty list, hands the list to the adapter and then refreshes menu
 * visibility.
 */
package com.synera.cards.client.fragments;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.paging.PagedList;

import com.synera.cards.megold.R;

class PagedProductObserver implements Observer {
    final OrderListFragment owner;

    @Override
    public void onChanged(@Nullable Object result) {
        PagedList productList = (PagedList) result;
        owner.setRefreshing(false);
        if (productList == null || productList.size() <= 0)
        {
            owner.emptyText.setVisibility(View.VISIBLE);
            owner.emptyText.setText(R.string.no_products);
        } else {
            owner.emptyText.setVisibility(View.GONE);
        }

        int firstVisibleItem
                = owner.layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem
                = owner.layoutManager.findLastVisibleItemPosition();

        // The list is handed over even when null or empty, so the adapter's previous items are
        // replaced.
        owner.adapter.submitList(productList);

	    owner.updateMenuVisibility();
    }

    PagedProductObserver(OrderListFragment owner_) {
        owner = owner_;
    }
}
