/*
 * Button handler that only dismisses its dialog, whichever button was pressed.
 */
package com.synera.cards.client.utils;

import android.content.DialogInterface;

final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
