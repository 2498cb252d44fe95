/*
 * Delays store searches while the user types. Each text change in the expanded search view cancels
 * the pending search and schedules a new one a second later, so only text left unchanged for a
 * second reaches the store fragment.
 */
package com.synera.cards.client;

import android.os.Handler;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

class StoreQueryListener implements SearchView.OnQueryTextListener {
	final StoreActivity activity;
	private StoreSearchRunnable searchTask;
	private Handler handler;
	
	StoreQueryListener(StoreActivity activity) {
		this.activity = activity;
		
		searchTask = null;
		// The Handler is bound to the looper of the thread that creates this listener, so the
		// searches run on that thread.
		handler = new Handler();
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (activity.searchMenuItem != null && MenuItemCompat.isActionViewExpanded(activity.searchMenuItem)) {
			if(searchTask!=null) {
				handler.removeCallbacks(searchTask);
			}
			
			searchTask = new StoreSearchRunnable(activity, newText);
			
            // The delay is in milliseconds. For example, typing "a" and then "b" quickly first
            // posts a search for "a", then removes it and posts "ab", so only "ab" runs.
            handler.postDelayed(searchTask, 1000);
		}

		// Returning false leaves the SearchView's own handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		if(activity.searchView!=null) {
			activity.searchView.clearFocus();
		}

		return false;
	}
	
}
