/*
 * Runs a search when the search button is clicked. It closes the suggestion dropdown, creates and
 * installs a results fragment on the first search, filters it by the typed text and the current
 * category, and then asks it to open its filter URL.
 */
package com.synera.cards.client.newhome;

import android.view.View;

import com.synera.cards.client.fragments.SearchFragmentFactory;
import com.synera.cards.megold.R;

class SearchButtonListener implements View.OnClickListener {
    final ShopSearch search;

    SearchButtonListener(ShopSearch search) {
        this.search = search;
    }

    @Override
    public void onClick(View v) {

        search.searchInput.dismissDropDown();
        if (search.viewModel != null) {
            // Created only once the view model exists; later clicks reuse this fragment and only
            // refilter it.
            if (search.resultsFragment == null) {
                search.resultsFragment = SearchFragmentFactory.create("", search.cardId);

                search.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, search.resultsFragment)
                        .commit();
            }
            search.resultsFragment.setFilter(search.searchInput.getText().toString(), search.categoryId);
        }

        // Checked again because a null view model skips the block above and may leave no fragment
        // to open.
        if (search.resultsFragment != null) {
            search.resultsFragment.openFilterUrl();
        }
    }
}
