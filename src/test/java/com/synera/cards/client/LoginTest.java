package com.synera.cards.client;

import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.EditText;

import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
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
        shadowOf(login).setCurrentFocus(password);
        login.findViewById(R.id.login_button_login).performClick();

        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        String type = login.getString(R.string.account_type);
        AppTest.waitUntil(() -> accounts.getAccountsByType(type).length == 1);
        assertNotNull(accounts.getUserData(accounts.getAccountsByType(type)[0], "token"));
        AppTest.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
    }
}
