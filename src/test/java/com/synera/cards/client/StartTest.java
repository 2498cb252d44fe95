/*
 * Checks what WelcomeActivity does at launch. With no account it shows the sign-in, new-account
 * and Facebook buttons and starts nothing. With an account from AppTest.signIn it opens card OL1's
 * home in the default mode, or syncs and opens MycardsActivity once debugconfig's debugisshop is
 * false. The remaining tests cover a removed account being cleared on the next start, a
 * locale-change broadcast asking for a new sync, and the updates screen listing posts after a
 * refresh. Each wait goes through AppTest.waitUntil, because the next screen follows background
 * work.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.login.widget.LoginButton;
import com.synera.cards.client.fragments.FeedListFragment;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher: WelcomeActivity without and with an account, and what changes the next start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * A fresh application per test, which TestApp connects to a newly started server.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void startWithoutAccountShowsSignInButtons() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Button signIn = activity.findViewById(R.id.welcome_button_signin);
        Button signUp = activity.findViewById(R.id.welcome_button_newaccount);
        LoginButton facebook = activity.findViewById(R.id.authButton);
        for (View button : new View[]{signIn, signUp, facebook}) {
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertFalse(signIn.getText().toString().isEmpty());
        assertFalse(signUp.getText().toString().isEmpty());
        assertTrue(facebook.getText().toString().contains("Facebook"));
        // Without an account the welcome screen stays and starts no other activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void startWithAccountOpensTheDebugAppsCard() {
        // Signs in as the sign-in form would; debugisshop is left at its default, so the app stays
        // in single-card mode.
        AppTest.signIn(app, "demo", "demo1234");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent home = shadowOf(welcome).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("OL1", home.getStringExtra("card_id"));
        // WelcomeActivity finishes itself after handing off, so Back does not return to it.
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startWithAccountInMultiCardModeSyncsAndOpensMycards() {
        // commit writes the flag before WelcomeActivity reads it; switching to multi-card mode
        // makes the start sync and open My cards.
        app.getSharedPreferences("debugconfig", 0).edit().putBoolean("debugisshop", false).commit();
        AppTest.signIn(app, "demo", "demo1234");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), next.getComponent().getClassName());
        // the user's cards came from the server on the way
        try (Cursor card = app.getContentResolver().query(CardProvider.cardsUri, null, "card_id = ?",
                new String[]{"OL1"}, null)) {
            assertEquals(1, card.getCount());
        }
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void startAfterTheAccountWasRemovedClearsTheLastUsersData() {
        app.getSharedPreferences("debugconfig", 0).edit().putBoolean("debugisshop", false).commit();
        Account account = AppTest.signIn(app, "demo", "demo1234");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // This takes the started intent; the first start must finish its sync before the account
        // is removed, so there are cards and a token to clear.
        AppTest.waitUntil(() -> shadowOf(welcome).getNextStartedActivity() != null);
        // Removing the account explicitly gives the app no callback, so only the next start can
        // notice that it is gone.
        AccountManager.get(app).removeAccountExplicitly(account);

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The second start finds no account, stays on the welcome screen and wipes the last user's
        // cards and token.
        assertNull(shadowOf(again).getNextStartedActivity());
        try (Cursor cards = app.getContentResolver().query(CardProvider.cardsUri, null, null, null, null)) {
            assertEquals(0, cards.getCount());
        }
        assertNull(CardUtils.getToken(app));
    }

    @Test
    public void localeChangeAsksForANewSync() {
        // Cleared first, so the wait proves the broadcast set the flag.
        CardUtils.setNewSync(app, false);
        app.sendBroadcast(new Intent(Intent.ACTION_LOCALE_CHANGED));
        AppTest.waitUntil(() -> CardUtils.isNewSync(app));
        // The receiver also records the current language, as CardUtils.getLanguage2 reports it,
        // under "oldlocale".
        assertEquals(CardUtils.getLanguage2(app),
                PreferenceManager.getDefaultSharedPreferences(app).getString("oldlocale", null));
    }

    @Test
    public void updatesShowThePostsOfAllCards() {
        app.getSharedPreferences("debugconfig", 0).edit().putBoolean("debugisshop", false).commit();
        AppTest.signIn(app, "demo", "demo1234");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waiting for the first start's sync makes sure the cards exist before the updates screen
        // is opened.
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);

        // MycardsActivity's updates button sends this intent
        UpdateActivity updates = Robolectric.buildActivity(UpdateActivity.class,
                new Intent(app, UpdateActivity.class)).setup().get();
        FeedListFragment feeds = (FeedListFragment) updates.getSupportFragmentManager()
                .findFragmentByTag("container");
        // Posts are loaded only on refresh, so the test triggers one.
        feeds.onRefresh(); // the pull-to-refresh
        RecyclerView list = updates.findViewById(R.id.feedlist);
        // Polls until the feed adapter holds ten posts from the signed-in user's cards.
        AppTest.waitUntil(() -> list.getAdapter().getItemCount() == 10);
        // Position 0 is the newest post.
        View newest = list.getLayoutManager().findViewByPosition(0);
        assertEquals("Coffee Corner", ((TextView) newest.findViewById(R.id.item_feed_title)).getText().toString());
        assertEquals("Tea House opens next door.",
                ((TextView) newest.findViewById(R.id.item_feed_detail)).getText().toString());
    }
}
