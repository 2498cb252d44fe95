/*
 * Keeps the card home screen in step as the pager changes page: it refreshes tabs, collapses the
 * app bar, records a back history of pages and mirrors the selection in the bottom navigation bar.
 * The positions of specific tabs are looked up once at construction, so later changes to the tab
 * layout are not picked up.
 */
package com.synera.cards.client;

import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.synera.cards.megold.R;

class CardHomePageListener implements ViewPager.OnPageChangeListener {
	final CardHomeActivity activity;
	/**
	 * Pager positions of the tabs with ids 9, 8, 2, 5, 0 and 1, each resolved once through
	 * getPositionForTab.
	 */
	int tabIndex9;
	int tabIndex8;
	int tabIndex2;
	int tabIndex5;
	/**
	 * Page shown before the current selection; it is pushed to the history when the page changes.
	 */
	int lastPosition;
	int tabIndex0;
	int tabIndex1;

	CardHomePageListener(CardHomeActivity a) {
		this.activity = a;
		this.tabIndex9 = activity.getPositionForTab(9);
		this.tabIndex8 = activity.getPositionForTab(8);
		this.tabIndex2 = activity.getPositionForTab(2);
		this.tabIndex5 = activity.getPositionForTab(5);
		this.lastPosition = 0;
		this.tabIndex0 = activity.getPositionForTab(0);
		this.tabIndex1 = activity.getPositionForTab(1);
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageSelected(int position) {
		// Every page other than tab 9's refreshes the information fragment.
		if (tabIndex9 != position) {
			activity.refreshInformationFragment();
		}
		if (tabIndex8 == position) {
			// Collapse toolbar
			activity.collapseAppBar();
		}
		if (tabIndex2 == position) {
			// Collapse toolbar
			activity.collapseAppBar();
		}
		// A real page change pushes the previous page onto tabHistory unless skipHistoryPush is
		// set, and that flag is used up once; for example, moving from page 0 to page 2 pushes 0.
		if (lastPosition != position) {
			if (activity.skipHistoryPush) {
				activity.skipHistoryPush = false;
			} else {
				activity.tabHistory.push(lastPosition);
			}
		}
		lastPosition = position;
		if (position == tabIndex0) {
			activity.refreshHomeTab();
		}

		if (position == tabIndex1) {
			activity.changeToolbarScroll(0);
		}
		BottomNavigationView navigation = activity
				.findViewById(R.id.bottom_bar);
		try {
			Menu menu = navigation.getMenu();
			// Positions inside the bottom menu make every item checkable and select the matching
			// one. Positions past the menu, such as page 5 with a 4-item menu, make all items
			// uncheckable so that none appears selected.
			if (position < menu.size()) {
				for (int i = 0; i < menu.size(); i++) {
					menu.getItem(i).setCheckable(true);
				}
				if (menu.getItem(position) != null) {
					navigation.setSelectedItemId(position);
					activity.tabId = activity.getTabIdAt(position);
				}
			} else {
				for (int i = 0; i < menu.size(); i++) {
					menu.getItem(i).setCheckable(false);
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// ignored
		}
	}
}
