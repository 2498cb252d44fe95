/*
 * Passes search text changes to the card list fragment's suggestion query, but only while the
 * search menu item is expanded, and removes focus from the search view on submit. Both callbacks
 * return false, so on submission the SearchView still performs its default action.
 */
package com.synera.cards.client;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;

import com.synera.cards.client.fragments.CardlistFragment;

class MycardsQueryListener implements SearchView.OnQueryTextListener {
    final MycardsActivity activity;

    MycardsQueryListener(MycardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String s)
    {
        // Called when the action bar search text has changed.  Update
        // the search filter.
        if (activity.searchMenuItem != null && MenuItemCompat.isActionViewExpanded(activity.searchMenuItem))
        {
            // The fragment is looked up by id and cast, so the headlines_fragment slot must hold a
            // CardlistFragment.
            CardlistFragment fragment = (CardlistFragment) activity.getSupportFragmentManager().findFragmentById(com.synera.cards.megold.R.id.headlines_fragment);
            fragment.setSuggestQuery(s);
        }

        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        if (activity.searchView != null)
        {
            activity.searchView.clearFocus();
        }

        return false;
    }
}
