/*
 * Dialog button listener that starts loader id 2 for the owner's pending tid, passing "-1" to
 * RefreshLoaderCallbacks.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class LoadAllClickListener implements DialogInterface.OnClickListener {
    final CardPointFragment owner;

    LoadAllClickListener(CardPointFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.getLoaderManager().initLoader(2, null, new RefreshLoaderCallbacks(owner, owner.pendingTid, "-1"));
    }
}
