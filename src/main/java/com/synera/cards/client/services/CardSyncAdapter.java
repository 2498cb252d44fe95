package com.synera.cards.client.services;

import android.accounts.Account;
import android.accounts.OperationCanceledException;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Delegates each sync to CardSyncAdapterService.performSync. That class's static isSyncing flag
 * makes a request that arrives during a running sync return at once.
 */
class CardSyncAdapter extends AbstractThreadedSyncAdapter {

    Context context;

    public CardSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        this.context = context;
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority,
                              ContentProviderClient provider, SyncResult syncResult) {
        if (CardSyncAdapterService.isSyncing) {
            return;
        }
        CardSyncAdapterService.isSyncing = true;
        try {
            // A cancelled sync is swallowed, so the flag below is still reset afterwards.
            CardSyncAdapterService.performSync(context, account, extras, authority, provider,
                    syncResult);
        } catch (OperationCanceledException e) {}
        CardSyncAdapterService.isSyncing = false;
    }

}
