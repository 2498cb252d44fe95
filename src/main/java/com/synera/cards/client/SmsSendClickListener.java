/*
 * View click handler that starts a DeleteCardTask with the fixed "OL45" argument, executed with a
 * single parameter of 0.
 */
package com.synera.cards.client;

import android.view.View;

import com.synera.cards.client.tasks.DeleteCardTask;

class SmsSendClickListener implements View.OnClickListener {
    final SMSActivity activity;

    SmsSendClickListener(SMSActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DeleteCardTask task = new DeleteCardTask(activity.context, "OL45");
        task.execute(0);
    }
}
