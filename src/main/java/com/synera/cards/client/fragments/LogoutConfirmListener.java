/*
 * Runs sign-out when the confirmation dialog's positive button is pressed: it shows a progress
 * dialog, logs out through SettingsFragment.signOut, removes every account of the app's account
 * type and then cancels the progress dialog.
 */
package com.synera.cards.client.fragments;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.synera.cards.megold.R;

class LogoutConfirmListener implements DialogInterface.OnClickListener {
    final SettingsFragment fragment;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        final ProgressDialog progress  =
        ProgressDialog.show(fragment.context, "",
                fragment.getString(R.string.logout_progress));

        SettingsFragment.signOut(fragment.context);
        AccountManager mAccountManager =
                AccountManager.get(fragment.context);
        // removeAccount gets no callback or handler and returns at once, so the progress dialog is
        // cancelled without waiting for the removals to complete.
        Account [] account_array = mAccountManager.getAccountsByType(
                fragment.getResources().getString(R.string.account_type));
        for(int i = 0; i < account_array.length; i++)
            mAccountManager.removeAccount(account_array[i], null, null);
        progress.cancel();
    }

    LogoutConfirmListener(SettingsFragment fragment_) {
        fragment = fragment_;
    }
}
