package com.synera.cards.client;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.f;

class CardHomeShareCompleteListener implements com.google.android.gms.tasks.c_2 {
    final CardHomeActivity activity;

    CardHomeShareCompleteListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(@NonNull f task) {
        // Nothing happens unless task.e() returns true.
        if (task.e())
        {
            activity.remoteConfig.a();
            // The value "true" or "false" is sent under the key share_color, chosen by the boolean
            // result for that key.
            if (activity.remoteConfig.a("share_color")) {
                MApplication.analytics.a("share_color", "true");
            } else {
                MApplication.analytics.a("share_color", "false");
            }

        }
    }
}
