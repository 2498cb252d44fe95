/*
 * Dialog button handler that opens the point list screen for the card id given at construction.
 */
package com.synera.cards.client;

import android.content.DialogInterface;
import android.content.Intent;

import com.synera.cards.client.newhome.PointList;

class OpenPointListListener
        implements DialogInterface.OnClickListener {
    final CardHomeActivity activity;

    private String cardId;

    OpenPointListListener(CardHomeActivity activity, String cardId) {
        this.activity = activity;
        this.cardId = cardId;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        Intent intent = new Intent(activity.context, PointList.class);
        int f = intent.getFlags();
        // Adds the no-history flag to the existing flags, so the point list is dropped from the
        // back stack once the user leaves it.
        intent.setFlags(f | Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.putExtra("card_id", cardId);
        activity.startActivity(intent);
    }
}
