/*
 * Runs the sign-out when the user confirms the logout dialog built in NavigationDrawerHelper. It
 * shows a progress dialog on the helper's context and calls LoginManager.logOut. It then asks
 * AccountManager to remove each account of the app's account type and dismisses the dialog.
 */
package com.synera.cards.client.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.facebook.login.LoginManager;
import com.synera.cards.megold.R;

class LogoutClickListener implements DialogInterface.OnClickListener {

    final NavigationDrawerHelper helper;

    LogoutClickListener(NavigationDrawerHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progress = null;
        try {
            // If showing the dialog throws, logout continues without it and progress stays null,
            // which the dismiss check at the end handles.
            progress = ProgressDialog.show(helper.context, "", helper.context.getString(R.string.logout_progress));
        } catch (Exception e) {
        }

        // log out
        LoginManager.getInstance().logOut();

        AccountManager accountManager = AccountManager.get(helper.context);
        Account[] accounts = accountManager.getAccountsByType(helper.context.getResources().getString(R.string.account_type));
        for (int i = 0; i < accounts.length; i++) {
            // removeAccount runs asynchronously and no callback is given, so the dialog is
            // dismissed once removal has been requested, not when it completes.
            accountManager.removeAccount(accounts[i], null, null);
        }

        if (progress != null) {
            progress.dismiss();
        }
    }
}
