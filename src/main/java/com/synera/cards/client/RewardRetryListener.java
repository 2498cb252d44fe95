/*
 * Retries the pending use by showing the waiting state and then starting loader 3 with pendingUse
 * as callbacks; if loader 3 already exists, LoaderManager reuses it instead of restarting it.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class RewardRetryListener implements DialogInterface.OnClickListener {
    final RewardActivity activity;

    RewardRetryListener(RewardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog,int id) {
        activity.showWaiting();
        activity.getSupportLoaderManager().initLoader(3, null, activity.pendingUse);
    }
}
