package com.synera.cards.client.fragments;

import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.synera.cards.client.loaders.SubmitLoader;

/**
 * Loader 2 of the points tab: answers a use-point confirmation (status "1" yes, "-1" no) for the
 * transaction id, then reloads the point history.
 */
class RefreshLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object> {
    final CardPointFragment owner;
    final String tid;
    final String status;

    RefreshLoaderCallbacks(CardPointFragment owner, String tid, String status) {
        this.owner = owner;
        this.tid = tid;
        this.status = status;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        return new SubmitLoader(owner.getActivity(), tid, status);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        owner.reloadHistory();
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }
}
