/*
 * Broadcast receiver that closes its ImageFullActivity whenever the received action contains the
 * logout action string, so that screen does not stay open after a logout.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synera.cards.megold.R;

class ImageFullLogoutReceiver extends BroadcastReceiver {

    private final ImageFullActivity activity;

    ImageFullLogoutReceiver(ImageFullActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().contains(activity.getString(R.string.action_logout))) {
            activity.close();
        }
    }
}
