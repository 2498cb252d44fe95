/*
 * Dialog button handler that returns RESULT_OK with an empty intent to the caller and then
 * finishes the activity of the fragment behind the credits observer.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class CloseActivityClickListener implements DialogInterface.OnClickListener {
    final CreditsObserver host;

    CloseActivityClickListener(CreditsObserver host) {this.host = host;}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        host.host.activity.setResult(Activity.RESULT_OK, i);
        host.host.activity.finish(); // close this activity
    }
}
