/*
 * Debounces search-box typing on the branches screen: each text change cancels the search still
 * queued and schedules a new one a second later, so only the last query typed before a pause is
 * applied.
 */
package com.synera.cards.client;

import android.os.Handler;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

class BranchesQueryListener implements SearchView.OnQueryTextListener {
	final BranchesActivity activity;
	private BranchesSearchTask pendingSearch;
	private Handler handler;
	BranchesQueryListener(BranchesActivity activity) {
		this.activity = activity;
		pendingSearch = null;
		handler = new Handler();
	}
	
	@Override
	public boolean onQueryTextChange(String newText) {
		// Ignores text changes while the search item is missing or collapsed.
		if ((activity.searchItem == null) || !MenuItemCompat.isActionViewExpanded(activity.searchItem)) {
			return false;
		}

		if (pendingSearch != null) {
			handler.removeCallbacks(pendingSearch);
		}

		this.pendingSearch = new BranchesSearchTask(activity, newText);

		handler.postDelayed(this.pendingSearch, 1000);

		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if (activity.searchView != null) {
			// Submitting only takes focus off the search view; the filtering itself is left to the
			// scheduled task.
			activity.searchView.clearFocus();
		}
		return false;
	}
}
