/*
 * Opens the registration screen from the welcome screen, and WelcomeActivity receives its result
 * under request code 200.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;

class WelcomeRegisterClickListener implements View.OnClickListener {
    final WelcomeActivity activity;

    WelcomeRegisterClickListener(WelcomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity.context, RegisterActivity.class);
        activity.startActivityForResult(intent, 200);
    }
}
