/*
 * Opens the category popup anchored to the clicked view through MenuPopupHelper; popupMenu must
 * already have been built by CategoryListObserver.
 */
package com.synera.cards.client.fragments;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

class MenuOpenClickListener implements View.OnClickListener {
    final OrderListFragment host;

    MenuOpenClickListener(OrderListFragment host) {this.host = host;}

    @Override
    public void onClick(View v) {
        new MenuPopupHelper(host.getContext(), (MenuBuilder)host.popupMenu.getMenu(), v).show();
    }
}
