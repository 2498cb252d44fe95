/*
 * Builds the category filter popup for OrderListFragment when the category list changes. A
 * non-null list shows the filter menu item and fills a new popup with "ALL" followed by each
 * category in list order, while a null list hides the item. Nothing happens while the fragment's
 * filterItem is null.
 */
package com.synera.cards.client.fragments;

import android.view.Gravity;
import android.view.Menu;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.lifecycle.Observer;

import com.synera.cards.client.models.CardInfo;

import java.util.List;

class CategoryListObserver implements Observer {
    final OrderListFragment host;

    CategoryListObserver(OrderListFragment host) {this.host = host;}

    @Override
    public void onChanged(@Nullable Object o) {
        List<CardInfo> items = (List<CardInfo>)o;
        if (host.filterItem != null) {
            if (items != null) {
                host.filterItem.setVisible(true);
                host.popupMenu = new PopupMenu(host.getContext(), host.filterItem.getActionView(), Gravity.NO_GRAVITY);
                Menu menu = host.popupMenu.getMenu();
                menu.add(0, 0, 0, "ALL");
                // menu item ids are shifted by one so that 0 stays "ALL"
                for (int i = 0; i < items.size(); i ++) {
                    // Integer.valueOf throws NumberFormatException for a cardId that is not
                    // numeric; for example, cardId "7" at index 2 gets item id 8 and order 3.
                    menu.add(0, Integer.valueOf(items.get(i).cardId) + 1, i + 1, items.get(i).cardName);
                }
                host.popupMenu.setOnMenuItemClickListener(new CategoryMenuClickListener(this));
            }
            else
                host.filterItem.setVisible(false);
        }
    }
}
