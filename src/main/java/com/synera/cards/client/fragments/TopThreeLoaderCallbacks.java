/*
 * Loads the first page of cards, with no keyword, using the owner's sort and near mode off, then
 * appends at most three of them to the owner's adapter. Finishing also clears the owner's
 * nearSearch flag and sets its view state to 1.
 */
package com.synera.cards.client.fragments;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.loaders.CardsPageLoader;

import java.util.ArrayList;

class TopThreeLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final OnlineCardFragment owner;

    TopThreeLoaderCallbacks(OnlineCardFragment owner) {
        this.owner = owner;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        return new CardsPageLoader(owner.getActivity(), 0, null, owner.sort, false);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList cards = (ArrayList) data;
        owner.nearSearch = false;
        owner.setViewState(1);
        // With a null adapter or result, nothing is appended, but the flag and view state above
        // are still updated.
        if (owner.adapter != null && cards != null) {
            // Only the first three cards are kept; for example, five results become cards 0 to 2.
            // The sublist is copied into a new list so the adapter does not hold a view of the
            // loader's list.
            if (cards.size() > 3) {
                cards = new ArrayList(cards.subList(0, 3));
            }
            owner.adapter.appendCards(cards);
        }
    }

    @Override
    public void onLoaderReset(Loader loader)
    {}
}
