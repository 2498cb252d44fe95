/*
 * Install-button listener for the LINE Pay dialog; it opens LINE's store page through openUrl, so
 * request code 3123 and the active flag apply.
 */
package com.synera.cards.client.fragments;

import android.content.DialogInterface;

class InstallLineClickListener implements DialogInterface.OnClickListener {
    final CreditsBuyFragment owner;

    InstallLineClickListener(CreditsBuyFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.openUrl("market://details?id=jp.naver.line.android");
    }
}
