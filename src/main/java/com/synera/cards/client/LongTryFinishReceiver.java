/*
 * Closes its LongTryActivity when it receives the "finishlongtong" action, which
 * LongPreviewShareListener broadcasts; every other action is ignored.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class LongTryFinishReceiver extends BroadcastReceiver {
    final LongTryActivity activity;

    LongTryFinishReceiver(LongTryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.contentEquals("finishlongtong")) {
            activity.finish();
        }

    }
}
