/*
 * Runs the Welcome screen under Robolectric, takes the explicit service intent it started, and
 * hands that intent to CheckVersionService twice by hand. The first run uses the test server's
 * default settings, so no screen opens. The second run follows a higher force_upgrade_below on
 * TestApp.server, and the service then starts WelcomeActivity again with an upgrade intent. That
 * intent is replayed into a fresh Welcome, whose dialog is clicked through to check the store
 * link, the logout broadcast and that Welcome finishes.
 */
package com.synera.cards.client;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The version check Welcome starts, and the upgrade it can force. */
@RunWith(RobolectricTestRunner.class)
public class CheckVersionTest {
    /**
     * One application whose shadow records the started services, activities and broadcasts for
     * every step below.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void forcedUpgradeOpensTheUpgradeDialogWhichOpensTheStore() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Only started intents that name a component are kept, and findFirst().get() throws if
        // Welcome started none.
        Intent check = shadowOf(app).getAllStartedServices().stream()
                .filter(started -> started.getComponent() != null).findFirst().get();
        assertEquals(CheckVersionService.class.getName(), check.getComponent().getClassName());

        // handleIntent runs the service's work on the test thread, so its result can be checked on
        // the next line.
        Robolectric.buildIntentService(CheckVersionService.class, check).handleIntent();
        assertNull(shadowOf(app).getNextStartedActivity()); // this version is current

        // With the threshold at 99, the installed version counts as below it, so the same check
        // now forces an upgrade.
        TestApp.server.setting("force_upgrade_below", "99");
        Robolectric.buildIntentService(CheckVersionService.class, check).handleIntent();
        Intent upgrade = shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), upgrade.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, upgrade).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.alert_upgrade_version), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the button click posted before the started activity
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(welcome).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> app.getString(R.string.action_logout).equals(sent.getAction())));
        assertTrue(welcome.isFinishing());
    }
}
