/*
 * Dialog button handler that logs the user out. It shows a progress dialog, ends the Facebook
 * login session, asks the account manager to remove every account of the app's account type, and
 * then cancels the progress dialog.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.facebook.login.LoginManager;
import com.synera.cards.megold.R;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final MycardsActivity activity;

    LogoutClickListener(MycardsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProgressDialog progressDialog = ProgressDialog.show(activity.context, "", activity.getString(R.string.logout_progress));

        LoginManager.getInstance().logOut();
        AccountManager am = AccountManager.get(activity.context);
        Account[] accounts = am.getAccountsByType(activity.getResources().getString(R.string.account_type));

        for (int i = 0; i < accounts.length ; i++) {
            // Each call returns a future that is not awaited, and no callback is registered.
            am.removeAccount(accounts[i], null, null);
        }

        progressDialog.cancel();
    }
}
