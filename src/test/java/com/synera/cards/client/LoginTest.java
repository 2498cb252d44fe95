/*
 * Robolectric tests run the sign-in flow from the welcome screen, the login screen and the account
 * authenticator service against the local server. Each test fills in and submits the login form,
 * or calls the authenticator's binder directly. Then it checks the accounts of the app's account
 * type in AccountManager, their token and uid user data, the dialogs and toasts shown, and the
 * activity started next. The submit, latestMessage and accounts helpers hold the steps the tests
 * share.
 */
package com.synera.cards.client;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;

import com.synera.cards.client.services.AccountAuthenticatorService;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;

import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The field is set once for each test instance, from the application Robolectric creates for
     * that test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void signInFromWelcomeAddsTheAccountAndOpensTheCard() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_button_signin).performClick();
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.login_input_username)).setText("demo");
        EditText password = login.findViewById(R.id.login_input_password);
        password.setText("demo1234");
        // Focus is placed on the password field, where typing would leave it, before the login
        // button is tapped.
        shadowOf(login).setCurrentFocus(password);
        login.findViewById(R.id.login_button_login).performClick();

        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = login.getString(R.string.account_type);
        // The account is added asynchronously, so the test polls until exactly one account of the
        // app's type exists before reading its token.
        AppTest.waitUntil(() -> accounts.getAccountsByType(type).length == 1);
        assertNotNull(accounts.getUserData(accounts.getAccountsByType(type)[0], "token"));
        // peekNextStartedActivity waits without using up the intent, and getNextStartedActivity
        // then takes it.
        AppTest.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void signInInMultiCardModeOpensMycardsAndClosesWelcome() {
        // Mode 0 is Context.MODE_PRIVATE. commit() writes the flag before the welcome screen reads
        // it.
        app.getSharedPreferences("debugconfig", 0).edit().putBoolean("debugisshop", false).commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.findViewById(R.id.welcome_button_signin).performClick();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(welcome).getNextStartedActivity()).setup().get();
        submit(login, "demo", "demo1234");

        AppTest.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent cards = shadowOf(login).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), cards.getComponent().getClassName());
        // The login screen sets result code 1 before moving on to the card list.
        assertEquals(1, shadowOf(login).getResultCode());
        assertEquals(1, accounts().length);
        assertTrue(welcome.isFinishing()); // the "close_welcome" broadcast
    }

    @Test
    public void aWrongOrEmptyPasswordOrNoServerShowsWhyAndAddsNoAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Button loginButton = login.findViewById(R.id.login_button_login);
        submit(login, "demo", "wrong");
        // The login button becomes enabled again when the sign-in task reports back, so its state
        // is the signal that the task has finished.
        AppTest.waitUntil(loginButton::isEnabled); // the task reported back
        assertEquals("Invalid username or password", latestMessage());

        EditText password = login.findViewById(R.id.login_input_password);
        password.setText("");
        // An empty password disables the button, so the keyboard's send action is used to submit
        // instead.
        assertFalse(loginButton.isEnabled());
        password.onEditorAction(EditorInfo.IME_ACTION_SEND); // the keyboard's send key
        AppTest.waitUntil(loginButton::isEnabled);
        assertEquals("Invalid username or password", latestMessage());

        // Nothing is expected to listen on port 1 of the loopback address, so the request fails
        // with the network error message.
        ServerUrls.clientJsonUrl = "http://127.0.0.1:1/clientjson"; // no server there
        submit(login, "demo", "demo1234");
        AppTest.waitUntil(loginButton::isEnabled);
        assertEquals(app.getString(R.string.MSG_NETWORK_ERROR), latestMessage());
        assertEquals(0, accounts().length);
        // None of the three failures adds an account or starts another screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    private static String latestMessage() {
        String message = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        // Resetting the shadow makes sure the next call reads a new dialog, not this one again.
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void signInScreenWithAnAccountOpensTheCards() {
        AppTest.signIn(app, "demo", "demo1234");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // When an account already exists, the login screen starts the card list during setup and
        // passes the stored token along.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(CardUtils.getToken(app), next.getStringExtra("token"));
    }

    @Test
    public void addingAnAccountFromSettingsOpensSignInOnlyWithoutAnAccount() throws Exception {
        // The service is bound with the authenticator action, and its binder is wrapped into the
        // authenticator interface so that addAccount can be called as AccountManager would call
        // it.
        IBinder binder = Robolectric.setupService(AccountAuthenticatorService.class)
                .onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(binder);
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        Bundle[] result = new Bundle[1];
        // The response stub saves the bundle from onResult in result[0] and ignores the other
        // callbacks.
        IAccountAuthenticatorResponse response = new IAccountAuthenticatorResponse.Stub() {
            public void onResult(Bundle value) {
                result[0] = value;
            }

            public void onRequestContinued() {
            }

            public void onError(int code, String message) {
            }
        };
        String type = app.getString(R.string.account_type);
        authenticator.addAccount(response, type, null, null, new Bundle());
        // With no account present, addAccount answers with an intent for the login screen.
        Intent intent = result[0].getParcelable(AccountManager.KEY_INTENT);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());

        AppTest.signIn(app, "demo", "demo1234");
        // result[0] is cleared so that a second answer would show up. With an account present, no
        // result is sent, a toast explains why, and the single account is kept.
        result[0] = null;
        authenticator.addAccount(response, type, null, null, new Bundle());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(result[0]);
        assertEquals(app.getString(R.string.MSG_ADD_OTHER_ACCOUNT_ERROR), ShadowToast.getTextOfLatestToast());
        assertEquals(1, accounts().length);
    }

    /**
     * Signing in again as the account's own user keeps that account, with the new sign-in's token
     * and uid: it is never removed (on a device the removal wipes the cards and ends after the re-add).
     */
    @Test
    public void signingInAgainAsTheSameUserKeepsOneAccountWithItsToken() {
        AppTest.signIn(app, "demo", "demo1234");
        AccountManager manager = AccountManager.get(app);
        int[] removed = {0};
        // The listener counts each update that leaves no account of the app's type. A removal
        // during the second sign-in would therefore raise the count above zero.
        manager.addOnAccountsUpdatedListener(all -> removed[0] += accounts().length == 0 ? 1 : 0, null, false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        submit(login, "demo", "demo1234");
        AppTest.waitUntil(login::isFinishing);
        assertEquals(0, removed[0]);
        assertEquals(1, accounts().length);
        assertEquals(CardUtils.getToken(app), manager.getUserData(accounts()[0], "token"));
        // The uid stored after signing in again is the demo account's uid, 10000001.
        assertEquals("10000001", manager.getUserData(accounts()[0], "uid"));
    }

    private Account[] accounts() {
        // Only accounts of the app's own type are returned.
        return AccountManager.get(app).getAccountsByType(app.getString(R.string.account_type));
    }

    /** Types user and password and taps the login button, as a user would. */
    private static void submit(LoginActivity login, String user, String pass) {
        ((EditText) login.findViewById(R.id.login_input_username)).setText(user);
        EditText password = login.findViewById(R.id.login_input_password);
        password.setText(pass);
        shadowOf(login).setCurrentFocus(password);
        // The click reads the fields as they are at this moment, so both must be set before the
        // button is tapped.
        login.findViewById(R.id.login_button_login).performClick();
    }
}
