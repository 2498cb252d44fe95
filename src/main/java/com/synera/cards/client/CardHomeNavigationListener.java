/*
 * Bottom navigation handler for the card home screen, where each item id doubles as a pager
 * position.
 */
package com.synera.cards.client;

import android.content.Context;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;

import com.google.android.material.bottomnavigation.BottomNavigationView;

class CardHomeNavigationListener implements
		BottomNavigationView.OnNavigationItemSelectedListener {
	final CardHomeActivity activity;

	CardHomeNavigationListener(CardHomeActivity a) {
		this.activity = a;
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		int position = item.getItemId();
		if (activity.viewPager != null) {
			// The tab id at that position decides the action: tab id 10 opens the QR scanner and
			// returns false so the item is not shown as selected; any other id switches the page,
			// records the tab id and hides the keyboard.
			int tabId = activity.getTabIdAt(position);
			if (tabId == 10) {
				activity.openQrScanner();
				return false;
			} else {
				activity.viewPager.setCurrentItem(position);
				activity.tabId = tabId;
				InputMethodManager imm = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						activity.viewPager.getWindowToken(), 0);
			}
		}
		return true;
	}
};
