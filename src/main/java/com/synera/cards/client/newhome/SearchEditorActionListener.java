/*
 * Handles the keyboard's search action in the same way SearchButtonListener handles the button. It
 * closes the dropdown, creates the results fragment once, filters it and opens its filter URL. The
 * filter text comes from the TextView that raised the event.
 */
package com.synera.cards.client.newhome;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.synera.cards.client.fragments.SearchFragmentFactory;
import com.synera.cards.megold.R;

class SearchEditorActionListener implements TextView.OnEditorActionListener {
    final ShopSearch search;

    SearchEditorActionListener(ShopSearch search) {
        this.search = search;
    }

    @Override
    public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
        // Only the search action is handled here; any other action returns false, so the editor's
        // default handling still runs.
        if (id == EditorInfo.IME_ACTION_SEARCH) {
            search.searchInput.dismissDropDown();
            if (search.viewModel != null) {
                // The fragment is built and committed only on the first search that happens after
                // the view model exists.
                if (search.resultsFragment == null) {
                    search.resultsFragment = SearchFragmentFactory.create("", search.cardId);

                    search.getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.container, search.resultsFragment)
                            .commit();
                }
                search.resultsFragment.setFilter(textView.getText().toString(), search.categoryId);
            }

            if (search.resultsFragment != null) {
                search.resultsFragment.openFilterUrl();
            }

            // Returning true consumes the search action.
            return true;
        }
        return false;
    }
}
