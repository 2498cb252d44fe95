/*
 * Dialog button handler for InformationFragment that calls requestProfileBind with false,
 * whichever button index it receives.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final InformationFragment fragment;

    DialogDismissListener(InformationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        InformationFragment.requestProfileBind(fragment, false);
    }
}
