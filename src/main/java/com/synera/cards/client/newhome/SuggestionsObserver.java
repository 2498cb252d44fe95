/*
 * Fills the search input's dropdown with each suggestion list from the view model's address data,
 * using a fresh adapter every time.
 */
package com.synera.cards.client.newhome;

import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;

import com.synera.cards.megold.R;

class SuggestionsObserver implements Observer<Object> {
    final ShopSearch search;

    SuggestionsObserver(ShopSearch search) {
        this.search = search;
    }

    @Override
    public void onChanged(Object o) {
        // The observed value is cast to String[], the type this adapter expects.
        String[] data = (String[]) o;
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(search.context, R.layout.item_search_suggest, R.id.suggest_item, data);
        search.searchInput.setAdapter(adapter);
        // A threshold of 1 lets the dropdown open after a single typed character.
        search.searchInput.setThreshold(1);
    }
}
