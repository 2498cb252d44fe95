/*
 * Runnable that applies one stored search query to the branches list fragment when run, and does
 * nothing if no fragment with the "storefragment" tag is found.
 */
package com.synera.cards.client;

import com.synera.cards.client.fragments.CardBranchesFragment;

class BranchesSearchTask implements Runnable {
	final BranchesActivity activity;
	private String query;
	public BranchesSearchTask(BranchesActivity activity, String query) {
		this.activity = activity;
		this.query = query;
	}
	
	@Override
	public void run() {
		CardBranchesFragment f = (CardBranchesFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("storefragment");
		if (f != null) {
			f.filter(query);
		}
	}
}
