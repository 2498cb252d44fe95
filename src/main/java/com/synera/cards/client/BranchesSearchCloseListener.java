/*
 * Close listener for the branches search view that returns false, leaving the search view's
 * default close behaviour in place.
 */
package com.synera.cards.client;

import androidx.appcompat.widget.SearchView;

class BranchesSearchCloseListener implements SearchView.OnCloseListener {
	BranchesSearchCloseListener(BranchesActivity activity) {
	}

	@Override
	public boolean onClose() {
		return false;
	}
}
