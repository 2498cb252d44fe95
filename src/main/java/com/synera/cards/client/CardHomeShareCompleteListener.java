/*
 * Handles completion of a remote-config task. On success it activates the activity's remote config
 * and records the share_color flag as the analytics user property "share_color", written as the
 * string "true" or "false".
 */
package com.synera.cards.client;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;

class CardHomeShareCompleteListener implements com.google.android.gms.tasks.OnCompleteListener<Void> {
    final CardHomeActivity activity;

    CardHomeShareCompleteListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        // Nothing happens unless task.isSuccessful() returns true.
        if (task.isSuccessful())
        {
            activity.remoteConfig.activate();
            if (activity.remoteConfig.getBoolean("share_color")) {
                MApplication.analytics.setUserProperty("share_color", "true");
            } else {
                MApplication.analytics.setUserProperty("share_color", "false");
            }

        }
    }
}
