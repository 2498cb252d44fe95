/*
 * Accepts a RewardActivity without keeping it, and its click handler does nothing on any button.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class RewardDialogCancelListener implements DialogInterface.OnClickListener {
    RewardDialogCancelListener(RewardActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {

    }
}
