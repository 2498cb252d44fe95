/*
 * Loads the online cards list for OnlineCardFragment and installs it in the fragment's
 * RecyclerView. A null result sets the fragment to view state 2 and marks it as loading again. The
 * loader is reset only when the fragment has no adapter yet. A non-null result sets view state 1,
 * builds a new OnlineCardsAdapter on every delivery, and asks for nearby cards when a location is
 * stored.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.adapters.OnlineCardsAdapter;
import com.synera.cards.client.loaders.CardsPageLoader;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.utils.CardUtils;

import java.util.ArrayList;

class ProductLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    final OnlineCardFragment fragment;
    KeywordSearchLoader adapterHelper = null;
    Activity activity;
    SubscribeListener callbacks;
    public ProductLoaderCallbacks(OnlineCardFragment fragment, Activity activity, SubscribeListener callbacks) {
        this.fragment = fragment;
        adapterHelper = null;
        this.activity = activity;
        this.callbacks = callbacks;
        adapterHelper = new KeywordSearchLoader(fragment);
    }
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The loader id and arguments are ignored. Every loader starts at page 0 using the
        // fragment's current sort.
        return new CardsPageLoader(fragment.getActivity(), 0, null, fragment.sort, true);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList settings = (ArrayList)data;
        // loading is cleared first and set back to true only for a null result.
        fragment.loading = false;
        if (settings == null) {
            fragment.loading = true;
            if (fragment.adapter == null) {
                loader.reset();
            }
            fragment.setViewState(2);
        } else {
            fragment.setViewState(1);
            fragment.recyclerView.setVisibility(View.VISIBLE);
            // The adapter is rebuilt on every delivery, so the list always holds the latest data
            // and the fragment's current nearMode.
            fragment.adapter = new OnlineCardsAdapter(activity, settings, adapterHelper, callbacks, fragment.nearMode);
            fragment.recyclerView.setAdapter(fragment.adapter);
            Context c = fragment.getContext();
            // values of 900 and above mean no known location
            if (CardUtils.getLatitude(c) < 900.0) {
                fragment.loadNearby();
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }
}
