/*
 * Turns a category popup choice back into a category id and reloads OrderListFragment's orders
 * with that id.
 */
package com.synera.cards.client.fragments;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

class CategoryMenuClickListener implements PopupMenu.OnMenuItemClickListener {
    final CategoryListObserver host;

    CategoryMenuClickListener(CategoryListObserver host) {this.host = host;}

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // item 0 is "ALL" (-1); other item ids are the category id + 1
        int id = item.getItemId();
        if (id == 0)
            id = -1;
        else id -= 1;
        // For example, item id 8 becomes category 7 and is passed as the search text "7" before
        // the orders are observed again; without a view model nothing changes, but the click still
        // counts as handled.
        if (host.host.viewModel != null) {
            host.host.viewModel.setSearchText(host.host.lifecycleOwner, String.valueOf(id));
            host.host.observeOrders();
        }
        return true;
    }
}
