/*
 * Routes broadcasts to the credits screen by action: logout closes the activity, dismiss hides its
 * progress indicator, and updatecredit refreshes the credit history list.
 */
package com.synera.cards.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.synera.cards.client.fragments.CreditsHistoryFragment;

class CreditsReceiver extends BroadcastReceiver {
    final CreditsActivity creditsActivity;
    CreditsReceiver(CreditsActivity activity) {
        creditsActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        Bundle extras;

        // Actions are matched against strings held by the activity, except updatecredit, which is
        // fixed here.
        if (action.contentEquals(creditsActivity.logoutAction)) {
            creditsActivity.close();
        } else if (intent.getAction().contentEquals(creditsActivity.dismissAction)) {
            extras = intent.getExtras();
            creditsActivity.dismissProgress();
        } else if (action.contentEquals("updatecredit")) {
            FragmentManager manager = creditsActivity.getSupportFragmentManager();
            // The history fragment is looked up by its tag; when it is not attached the lookup
            // returns null and the update is dropped.
            CreditsHistoryFragment chf = (CreditsHistoryFragment) manager.findFragmentByTag("storefragment");

            if(chf != null) {
                chf.onRefresh();
            }

        }
    }
}
