/*
 * Keeps MycardsActivity's searchExpanded flag in step with the search action view. Expanding sets
 * the flag; collapsing clears it, drops the headline list's suggest query and hides that list's
 * refresh indicator.
 */
package com.synera.cards.client;

import android.view.MenuItem;

import androidx.core.view.MenuItemCompat;

import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.megold.R;

class MycardsSearchExpandListener implements MenuItemCompat.OnActionExpandListener {
	
	final MycardsActivity activity;

	MycardsSearchExpandListener(MycardsActivity activity) {
		this.activity = activity;
		
	}

	@Override
	public boolean onMenuItemActionCollapse(MenuItem item) {
		// The headlines fragment must be attached under this id whenever search collapses.
		CardlistFragment headlineFrag = (CardlistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);
		headlineFrag.setSuggestQuery(null);
		activity.searchExpanded = false;

		headlineFrag.hideRefresh();

		return true;
	}

	@Override
	public boolean onMenuItemActionExpand(MenuItem item) {
		activity.searchExpanded = true;

		return true;
	}
}
