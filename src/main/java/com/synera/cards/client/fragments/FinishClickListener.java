/*
 * Closes the hosting activity when the dialog button is pressed, reporting RESULT_OK with an empty
 * intent; the activity is reached through the PaymentResultObserver's fragment.
 */
package com.synera.cards.client.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

class FinishClickListener implements DialogInterface.OnClickListener {
    final PaymentResultObserver owner;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        owner.fragment.activity.setResult(Activity.RESULT_OK, intent);
        owner.fragment.activity.finish();
    }

    FinishClickListener(PaymentResultObserver fragment_) {
        owner = fragment_;
    }
}
