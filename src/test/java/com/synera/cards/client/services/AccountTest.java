/*
 * Robolectric tests of the account life cycle. The first test drives the sign-in screen through
 * signInMessage, which types the credentials, clicks sign in and reads the first dialog that is
 * not the progress dialog. It tries a wrong password, then points the static
 * ServerUrls.clientJsonUrl at a port with nothing listening to get the network-error message. The
 * second test signs in through AppTest and syncs cards and categories. It then calls the
 * authenticator's removal hook and checks the provider tables, the stored token and the logout
 * broadcast.
 */
package com.synera.cards.client.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import com.synera.cards.client.AppTest;
import com.synera.cards.client.LoginActivity;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The account: a refused sign-in, and signing out with the cleanup the authenticator does. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void signInRefusalsShowTheReasonAndAddNoAccount() throws Exception {
        // This runs before the URL is changed below, so this attempt reaches the configured
        // server.
        assertEquals("Invalid username or password", signInMessage("demo", "wrong"));

        // Port 0 lets the system pick a free port. The socket is closed when the try block ends,
        // so the sign-in below connects to a port that is no longer listening.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServerUrls.clientJsonUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/clientjson";
        }
        assertEquals(context.getString(R.string.MSG_NETWORK_ERROR), signInMessage("demo", "demo1234"));
        // Neither refused sign-in may leave an account of the app's type behind.
        assertEquals(0, AccountManager.get(context).getAccountsByType(context.getString(R.string.account_type)).length);
    }

    @Test
    public void accountRemovalSignsOutAndClearsTheDevice() throws Exception {
        Account account = AppTest.signIn(context, "demo", "demo1234");
        CardRepository repo = new CardRepository(context, ServerUrls.clientJsonUrl);
        // Card and category sync fill the provider tables so the removal has rows to delete; the
        // demo data gives two cards.
        repo.syncCards();
        repo.syncCategories("0");
        assertEquals(2, count(CardProvider.cardsUri));

        // what the system asks the app's authenticator when the account is removed
        Bundle result = new CardAccountAuthenticator(context).getAccountRemovalAllowed(null, account);
        assertTrue(result.getBoolean(AccountManager.KEY_BOOLEAN_RESULT));
        assertEquals(0, count(CardProvider.cardsUri));
        assertEquals(0, count(CardProvider.imagesUri));
        assertEquals(0, count(CardProvider.categoriesUri));
        // the server took the sign-out, so the device forgets the token
        assertNull(CardUtils.getToken(context));
        // Scans every broadcast Robolectric recorded; the |= keeps the flag true once a logout
        // action carrying the authority category is seen.
        boolean sent = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            sent |= context.getString(R.string.action_logout).equals(i.getAction())
                    && i.hasCategory(context.getString(R.string.account_authority));
        }
        assertTrue(sent);
    }

    /** Signs in on the sign-in screen and returns the message of the dialog it shows. */
    private String signInMessage(String user, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent()).setup().get();
        ((EditText) login.findViewById(R.id.login_input_username)).setText(user);
        EditText password = login.findViewById(R.id.login_input_password);
        password.setText(pass);
        shadowOf(login).setCurrentFocus(password);
        // Clears dialogs from earlier attempts so the wait below sees only this click's dialogs.
        ShadowAlertDialog.reset();
        login.findViewById(R.id.login_button_login).performClick();
        // the progress dialog shows first
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Returns the number of rows the provider gives for the URI; the cursor is closed before
     * returning.
     */
    private int count(Uri uri) {
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }
}
