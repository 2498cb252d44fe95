/*
 * Sets the store's current fragment keyword to the query captured at construction when it runs
 * after the search delay.
 */
package com.synera.cards.client;

class StoreSearchRunnable implements Runnable {
	final StoreActivity activity;
	private String query;
	
	public StoreSearchRunnable(StoreActivity activity, String query) {
		this.activity = activity;
		this.query = query;
	}

	@Override
	public void run() {
		activity.getCurrentFragment().setKeyword(query);
	}
	
}
