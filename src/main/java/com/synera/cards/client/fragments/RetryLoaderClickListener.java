/*
 * Dialog button that restarts CardPointFragment's loader 3 with its usePointTask callbacks;
 * destroying it first makes initLoader create a fresh loader rather than reuse the old result.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

import androidx.loader.app.LoaderManager;

class RetryLoaderClickListener implements DialogInterface.OnClickListener {
    final CardPointFragment owner;

    RetryLoaderClickListener(CardPointFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final LoaderManager lm = owner.getLoaderManager();
        lm.destroyLoader(3);
        lm.initLoader(3, null, owner.usePointTask);
    }
}
