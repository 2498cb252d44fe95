/*
 * Reacts to the search menu item expanding and collapsing on the branches screen; collapsing
 * clears the branch list filter.
 */
package com.synera.cards.client;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.synera.cards.client.fragments.CardBranchesFragment;

class BranchesMenuExpandListener implements MenuItemCompat.OnActionExpandListener {
	final BranchesActivity activity;
	BranchesMenuExpandListener(BranchesActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// Finds the list fragment by its "storefragment" tag and passes a null query to its
		// filter; returning true lets the collapse go ahead.
		CardBranchesFragment f = (CardBranchesFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("storefragment");
		f.filter(null);
		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		return true;
	}
}
