/*
 * Base activity for AccountManager sign-in screens: onCreate picks up the authenticator response
 * from the launching intent, subclasses store a result with setAccountResult, and finish sends
 * that bundle back, or a cancel error when none was set.
 */
package com.synera.cards.client.view;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

public class AccountAuthenticatorActivity extends FragmentActivity {
    private AccountAuthenticatorResponse response = null;
    private Bundle result = null;
    public AccountAuthenticatorActivity() {
    }

    public final void setAccountResult(Bundle out) {
        result = out;
    }

    @Override
    public void finish() {
        if (response != null) {
            if (result != null)
                response.onResult(result);
            else
                response.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            // Cleared so a repeated finish call cannot report to the caller twice.
            response = null;
        }
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        response = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (response != null) {
            response.onRequestContinued();
        }
    }
}
