/*
 * Reruns the search on every text change. It closes the dropdown, creates and installs a results
 * fragment once the view model exists, and refilters it by the input text and category. Unlike the
 * button and editor-action listeners, it never calls openFilterUrl.
 */
package com.synera.cards.client.newhome;

import android.text.Editable;
import android.text.TextWatcher;

import com.synera.cards.client.fragments.SearchFragmentFactory;
import com.synera.cards.megold.R;

class SearchTextWatcher implements TextWatcher {
    final ShopSearch search;

    SearchTextWatcher(ShopSearch search) {
        this.search = search;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        search.searchInput.dismissDropDown();
        if (search.viewModel != null) {
            if (search.resultsFragment == null) {
                search.resultsFragment = SearchFragmentFactory.create("", search.cardId);

                search.getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.container, search.resultsFragment)
                        .commit();
            }
            // The filter uses the input's whole current text rather than the changed slice s. For
            // example, typing "b" after "ca" filters by "cab".
            search.resultsFragment.setFilter(search.searchInput.getText().toString(), search.categoryId);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }
}
