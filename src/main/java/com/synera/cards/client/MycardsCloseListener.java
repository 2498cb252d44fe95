/*
 * When the search view closes, clears the card list fragment's suggestion query by passing null,
 * then returns false so the SearchView still runs its default close behaviour.
 */
package com.synera.cards.client;

import androidx.appcompat.widget.SearchView;

import com.synera.cards.client.fragments.CardlistFragment;

class MycardsCloseListener implements SearchView.OnCloseListener {
    final MycardsActivity activity;

    MycardsCloseListener(MycardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onClose()
    {
        CardlistFragment fragment = (CardlistFragment) activity.getSupportFragmentManager().findFragmentById(com.synera.cards.megold.R.id.headlines_fragment);
        fragment.setSuggestQuery(null);
        return false;
    }
}
