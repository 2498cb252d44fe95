/*
 * Finishes NewsActivity when a broadcast's action matches the activity's logout action.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the news screen when the account logs out.
 */
class NewsReceiver extends BroadcastReceiver {
    final NewsActivity activity;

    NewsReceiver(NewsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is a substring test, so any action containing logoutAction also closes the screen.
        if (intent.getAction().contains(activity.logoutAction)) {
            activity.closeActivity();
        }
    }
}
