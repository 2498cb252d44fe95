/*
 * Robolectric tests for the settings screen and the in-app web page, using the static helpers app,
 * idle, started and text from CardHomeTest. The settings test checks the shown user, the About and
 * profile launches, and that a confirmed sign-out removes the account and finishes the screen with
 * a flagged result. The web test checks the loaded URL and the share and open-in-browser menu
 * actions.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;

import com.synera.cards.client.fragments.SettingsFragment;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static com.synera.cards.client.CardHomeTest.app;
import static com.synera.cards.client.CardHomeTest.idle;
import static com.synera.cards.client.CardHomeTest.started;
import static com.synera.cards.client.CardHomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    @Test
    public void settingsShowTheUserAndOpenAboutAndProfileAndSignOut() throws Exception {
        // In multi-card mode the start intent is expected to target MycardsActivity, as the
        // assertion below checks.
        CardHomeTest.multiCardMode();
        Intent mycards = CardHomeTest.start();
        // The username is stored before the settings screen is built, so account_name shows it
        // from its first layout.
        com.synera.cards.client.utils.CardUtils.setUsername(app(), "Demo User");
        // MycardsActivity's settings menu item
        PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class,
                new Intent(app(), PreferencesActivity.class)).setup().get();
        assertEquals(MycardsActivity.class.getName(), mycards.getComponent().getClassName());
        assertEquals("Demo User", text(settings, R.id.account_name));
        SettingsFragment prefs = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.fm_content);
        // The referer preference shows the user id 10000001, the same value the profile intent
        // carries as "uid".
        assertEquals("10000001", prefs.findPreference("referer").getSummary().toString());

        prefs.findPreference("about").performClick();
        assertEquals("AboutActivity", started(settings));

        settings.findViewById(R.id.iv_avatar).performClick();
        ShadowActivity.IntentForResult profile = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        assertEquals("10000001", profile.intent.getStringExtra("uid"));
        // The avatar opens the profile for a result with request code 100.
        assertEquals(100, profile.requestCode);

        prefs.findPreference("logout").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the queued sign-out work run before the account store is checked.
        idle();
        String type = settings.getString(R.string.account_type);
        // After sign-out no account of the app's type is left.
        assertEquals(0, AccountManager.get(app()).getAccountsByType(type).length);
        CardHomeTest.removalAllowedBySystem(new Account("demo", type));
        assertTrue(settings.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(settings).getResultCode());
        // The screen ends with RESULT_OK and signed_out set to true in its result intent.
        assertTrue(shadowOf(settings).getResultIntent().getBooleanExtra("signed_out", false));
    }

    @Test
    public void webPageOpensItsUrlAndSharesOrOpensItInTheBrowser() {
        // the Home menu's website entry
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class,
                new Intent(app(), WebviewActivity.class).putExtra("extra.url", "https://example.com/coffee")).setup().get();
        // The URL from "extra.url" is both loaded into the WebView and used as the screen title.
        assertEquals("https://example.com/coffee", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
        assertEquals("https://example.com/coffee", web.getTitle().toString());

        shadowOf(web).clickMenuItem(R.id.action_share);
        Intent share = shadowOf(web).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://example.com/coffee", share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(web).clickMenuItem(R.id.action_openbrowser);
        // Open-in-browser starts a chooser, so the VIEW intent is taken from its EXTRA_INTENT.
        Intent chooser = shadowOf(web).getNextStartedActivity();
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/coffee", view.getDataString());
    }
}
