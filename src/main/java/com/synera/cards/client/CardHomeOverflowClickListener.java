/*
 * Shows the card home overflow menu, anchored to the dot menu button, whenever the button is
 * clicked.
 */
package com.synera.cards.client;

import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;

class CardHomeOverflowClickListener implements View.OnClickListener {
	final CardHomeActivity activity;

	CardHomeOverflowClickListener(CardHomeActivity a) {
		this.activity = a;
	}

	@Override
	public void onClick(View v) {
		// to include a menu with icon, we are using MenuPopupHelper
		MenuPopupHelper menuHelper = new MenuPopupHelper(activity.context,
				(MenuBuilder) activity.moreMenu.getMenu(),
				activity.dotMenuButton);
		// The helper needs the menu as a MenuBuilder, so the cast above relies on moreMenu
		// supplying one.
		menuHelper.setForceShowIcon(true);
		menuHelper.show();
	}
}
