/*
 * Takes a RewardActivity that it never stores, and clicks on its dialog button run no code.
 */
package com.synera.cards.client;

import android.content.DialogInterface;

class RewardDialogIgnoreListener implements DialogInterface.OnClickListener {
    RewardDialogIgnoreListener(RewardActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
    }
}
