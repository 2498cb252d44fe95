/*
 * Opens ProfileActivity on click and passes the first stored account uid as the "uid" extra when
 * at least one exists. When the context is an Activity, the profile starts for a result with
 * request code 100, so the outcome returns to that activity. Any other context starts it without a
 * result.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.synera.cards.client.utils.QrCodeUtils;

class CardHomeProfileClickListener implements View.OnClickListener {
    final CardHomeActivity activity;

    CardHomeProfileClickListener(CardHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent(activity.context, ProfileActivity.class);
        String[] uids = QrCodeUtils.getAccountUids(activity.context);
        if (uids != null && uids.length > 0) {
            i.putExtra("uid", uids[0]);
        }
        if (activity.context instanceof Activity) {
            ((Activity)activity.context).startActivityForResult(i, 100);
        }
        else {
            activity.context.startActivity(i);
        }
    }
}
