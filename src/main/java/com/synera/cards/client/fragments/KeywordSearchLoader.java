/*
 * Runs a keyword search for OnlineCardFragment through the LoaderManager and passes each page of
 * results back to it. bind starts a load with an offset and keyword, onCreateLoader builds a
 * CardsPageLoader from those arguments plus the owner's sort and nearMode, and onLoadFinished
 * hands the list to the owner. The loading flag keeps one request in flight, and keyword holds the
 * last accepted search.
 */
package com.synera.cards.client.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.adapters.PositionBinder;
import com.synera.cards.client.loaders.CardsPageLoader;

import java.util.ArrayList;

class KeywordSearchLoader implements LoaderManager.LoaderCallbacks, PositionBinder {
    final OnlineCardFragment owner;
    String keyword;
    boolean loading;
    LoaderManager loaderManager;

    KeywordSearchLoader(OnlineCardFragment owner) {
        this.owner = owner;
        keyword = null;
        loading = false;
    }

    @Override
    public void bind(int bindPosition, String newKeyword) {
        // Calls made while a load is running, or with a null keyword, are dropped rather than
        // queued.
        if (!loading) {
            if (newKeyword != null) {
                keyword = newKeyword;
                final int offset = bindPosition;
                // The owner's offset is updated before the load starts, so the owner already
                // reflects the requested page.
                owner.offset = offset;
                loading = true;
                Bundle args = new Bundle();
                args.putInt("offset", offset);
                args.putString("keyword", keyword);
                if (owner.recyclerView != null) {
                    owner.showListProgress();
                }
                String prefix = "a:";
                String key = prefix + newKeyword;
                // The first search uses initLoader; later searches use restartLoader, because
                // initLoader would reuse the existing loader and ignore the new arguments.
                if (loaderManager == null) {
                    loaderManager = owner.getLoaderManager();
                    loaderManager.initLoader(owner.loaderId, args, this);
                    return;
                }
                loaderManager.restartLoader(owner.loaderId, args, this);
            }
        }
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        String requestedKeyword = args.getString("keyword");
        return new CardsPageLoader(owner.getActivity(), args.getInt("offset"), requestedKeyword, owner.sort, owner.nearMode);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        ArrayList list = (ArrayList) data;
        // The flag is cleared before any other step, so bind accepts the next request even when
        // this result is discarded.
        loading = false;
        String current = this.keyword;
        // An empty keyword resets the owner's search instead of showing results.
        if (current == null || current.isEmpty()) {
            owner.setKeyword(null);
            return;
        }
        owner.setViewState(1);
        owner.recyclerView.setVisibility(View.VISIBLE);
        owner.setResults(list, this.keyword);
    }

    @Override
    public void onLoaderReset(Loader loader)
    {}
}
