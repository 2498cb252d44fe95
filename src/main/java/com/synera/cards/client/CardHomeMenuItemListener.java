/*
 * Popup menu handler that treats each menu item id as a view pager page index, switches the card
 * home pager to that page and hides the soft keyboard.
 */
package com.synera.cards.client;

import android.content.Context;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.PopupMenu;

class CardHomeMenuItemListener implements PopupMenu.OnMenuItemClickListener {
	final CardHomeActivity activity;
	CardHomeMenuItemListener(CardHomeActivity a) {
		this.activity = a;
	}
	
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		int position = item.getItemId();
		if (activity.viewPager != null) {
			activity.viewPager.setCurrentItem(position);
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(activity.viewPager.getWindowToken(), 0);
		}
		// Reports the click as handled even when the pager is not yet set.
		return true;
	}
}
