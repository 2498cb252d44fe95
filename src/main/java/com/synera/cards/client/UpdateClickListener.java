/*
 * View click handler that opens the update screen from the cards screen.
 */
package com.synera.cards.client;

import android.content.Intent;
import android.view.View;

import com.synera.cards.megold.R;

class UpdateClickListener implements View.OnClickListener {
    final MycardsActivity activity;

    UpdateClickListener(MycardsActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        Intent intent = new Intent(activity.context, UpdateActivity.class);
        activity.startActivity(intent);

        // Runs right after startActivity so this launch uses the right-to-left animation pair
        // instead of the default transition.
        activity.overridePendingTransition(R.anim.right_to_left_re, R.anim.right_to_left);

    }
}
