/*
 * Gives the fragment's search box a new suggestion adapter each time the array changes, using the
 * item_search_suggest layout. A threshold of 1 makes suggestions appear after a single typed
 * character.
 */
package com.synera.cards.client.fragments;

import android.widget.ArrayAdapter;

import androidx.lifecycle.Observer;

import com.synera.cards.megold.R;

class SuggestObserver implements Observer {
    final OrderListFragment host;

    SuggestObserver(OrderListFragment host) {this.host = host;}

    @Override
    public void onChanged(Object o) {
        String[] list = (String[])o;
        ArrayAdapter<String> adapter = new ArrayAdapter<>(host.getContext(), R.layout.item_search_suggest, R.id.suggest_item, list);
        host.searchText.setAdapter(adapter);
        host.searchText.setThreshold(1);
    }
}
