/*
 * Broadcast receiver that finishes its ImageFullViewActivity whenever the received action contains
 * the logout action string; matching is by substring, so any action text that includes it also
 * triggers.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synera.cards.megold.R;

class ImageFullViewLogoutReceiver extends BroadcastReceiver {

    private final ImageFullViewActivity activity;

    ImageFullViewLogoutReceiver(ImageFullViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().contains(activity.getString(R.string.action_logout))) {
            activity.finish();
        }
    }
}
