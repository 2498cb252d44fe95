/*
 * Runnable that shows a short toast with the add-other-account error, using the authenticator's
 * context; addAccount posts it when an account already exists.
 */
package com.synera.cards.client.services;

import android.widget.Toast;

import com.synera.cards.megold.R;

class AccountErrorToast implements Runnable {
    final CardAccountAuthenticator owner;

    AccountErrorToast(CardAccountAuthenticator cardAccountAuthenticator) {
        owner = cardAccountAuthenticator;
    }

    @Override
    public void run() {
        Toast.makeText(owner.context,
                owner.context.getString(R.string.MSG_ADD_OTHER_ACCOUNT_ERROR), Toast.LENGTH_SHORT).show();
    }
}
