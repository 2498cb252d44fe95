/*
 * Robolectric tests drive the card info tab and the standalone info screen against the local
 * server. The tests sign in, open a screen, wait for InformationFragment to finish refreshing,
 * then tap views and press dialog buttons. After that they check the screen's text and the local
 * card rows, or query the server through CardRepository. The static helpers here (openCard,
 * openNotOwned, waitRefreshed, press, ownedInt, setOwned, api, multiCard) are shared with the
 * other test classes, so a change to them affects ImageTest as well.
 */
package com.synera.cards.client;

import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.synera.cards.client.fragments.InformationFragment;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card info tab (InformationFragment) on the card's home screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class InformationTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Multi-card mode, as DebugActivity writes it. */
    static void multiCard() {
        // commit() is used instead of apply() so the flag is written before the next activity
        // reads it.
        app().getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
    }

    /** Signs demo in and opens the card's home screen at the tab, as MycardsActivity does. */
    static CardHomeActivity openCard(String cardId, int tab, int waitFor) {
        // Each call signs in again, so a test may call openCard after multiCard or after other
        // setup.
        AppTest.signIn(app(), "demo", "demo1234");
        Intent intent = new Intent(app(), CardHomeActivity.class).putExtra("card_id", cardId).putExtra("tab_id", tab);
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        // The tab's fragment view can appear after setup() returns, so the method polls until the
        // requested view id is in the layout.
        AppTest.waitUntil(() -> home.findViewById(waitFor) != null);
        return home;
    }

    static InformationFragment info(FragmentActivity activity) {
        // Returns the first InformationFragment attached to the activity, or null if none is
        // attached yet. waitRefreshed relies on that null return.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof InformationFragment) return (InformationFragment) f;
        }
        return null;
    }

    static void waitRefreshed(FragmentActivity activity) {
        // Both the fragment's existence and the end of its refresh are checked on every poll, so
        // this helper also waits for the fragment to be attached.
        AppTest.waitUntil(() -> info(activity) != null && !info(activity).isRefreshing());
    }

    static CharSequence text(android.app.Activity activity, int id) {
        // The cast requires the view to be a TextView or a subclass such as Button.
        return ((TextView) activity.findViewById(id)).getText();
    }

    /** Presses a button of the dialog on top (app or AppCompat AlertDialog). */
    static void press(int which) {
        // Takes the dialog most recently shown. Any earlier dialog that is still open is ignored.
        Dialog d = ShadowDialog.getLatestDialog();
        // The AppCompat and framework AlertDialog classes have no common type that exposes
        // getButton, so the dialog's class decides which cast to use. Any other dialog type fails
        // with a ClassCastException.
        Button b = d instanceof androidx.appcompat.app.AlertDialog
                ? ((androidx.appcompat.app.AlertDialog) d).getButton(which)
                : ((android.app.AlertDialog) d).getButton(which);
        b.performClick();
        // Idling the main looper runs the work the button click posts before the test continues.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static int ownedInt(String column) {
        // Reads one column of the owned row for card OL1. It returns -1 when there is no such row,
        // and it closes the cursor before returning.
        Cursor c = app().getContentResolver().query(CardProvider.cardsUri, new String[]{column},
                "card_id like ?", new String[]{"OL1"}, null);
        int v = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return v;
    }

    static void setOwned(String column, long value) {
        ContentValues v = new ContentValues();
        v.put(column, value);
        app().getContentResolver().update(CardProvider.cardsUri, v, "card_id like ?", new String[]{"OL1"});
    }

    static CardRepository api() {
        // The URL is read on each call, so a test that changes ServerUrls.clientJsonUrl changes
        // where later calls go.
        return new CardRepository(app(), ServerUrls.clientJsonUrl);
    }

    @Test
    public void infoTabShowsTheCardFromTheServer() {
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        assertEquals("Coffee Corner", text(home, R.id.fragment_info_name).toString());
        assertEquals("My morning coffee", text(home, R.id.fragment_info_carddescription).toString());
        assertEquals("Silver", text(home, R.id.fragment_info_level).toString());
        assertEquals("Main Street", text(home, R.id.fragment_info_branc_name).toString());
        // A card with no expiry date shows "-", and the remove button stays hidden.
        assertEquals("-", text(home, R.id.fragment_info_expire).toString());
        assertEquals(View.GONE, home.findViewById(R.id.fragment_info_button_remove).getVisibility());
    }

    @Test
    public void pullToRefreshShowsWhatChangedOnTheServer() {
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        // Before any binding, the referrer button offers to add a referrer.
        assertEquals(home.getString(R.string.add_referrer), text(home, R.id.fragment_info_referer_add).toString());
        // alice's uid bound as referrer from another device
        assertTrue(api().bindReferrerCode("OL1", "10000002").getBoolean("status"));
        info(home).onRefresh();
        waitRefreshed(home);
        assertEquals("10000002", text(home, R.id.fragment_info_referer_add).toString());
        // Once a referrer is set, the button shows its uid and can no longer be tapped.
        assertFalse(home.findViewById(R.id.fragment_info_referer_add).isEnabled());
    }

    @Test
    public void addReferrerCode() {
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        home.findViewById(R.id.fragment_info_referer_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_referer)).setText("10000002");
        press(DialogInterface.BUTTON_POSITIVE);
        Button button = home.findViewById(R.id.fragment_info_referer_add);
        // The button becomes disabled only after the server accepts the binding, so its state is
        // what the test waits on.
        AppTest.waitUntil(() -> !button.isEnabled());
        assertEquals("10000002", button.getText().toString());
    }

    @Test
    public void referrerRefusedByTheServerShowsItsMessage() {
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        home.findViewById(R.id.fragment_info_referer_add).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_referer)).setText("10000001");
        press(DialogInterface.BUTTON_POSITIVE);
        // ProgressDialog is a subclass of the framework AlertDialog, so the test waits until the
        // latest alert is the result dialog and no longer the progress dialog.
        AppTest.waitUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        assertEquals("You can not refer yourself", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        Button button = home.findViewById(R.id.fragment_info_referer_add);
        assertEquals(home.getString(R.string.add_referrer), button.getText().toString());
        // After a refusal, the button keeps its add text and stays enabled so the user can try
        // again.
        assertTrue(button.isEnabled());
    }

    @Test
    public void bindAndUnbindPlasticCard() {
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        home.findViewById(R.id.fragment_info_plastic_add).performClick();
        Intent request = shadowOf(home).getNextStartedActivity();
        // BindPlasticActivity is built from the intent the button recorded, because the home
        // screen starts it for a result.
        BindPlasticActivity bind = Robolectric.buildActivity(BindPlasticActivity.class, request).setup().get();
        ((EditText) bind.findViewById(R.id.plastic_number)).setText("2000000000018");
        bind.findViewById(R.id.plastic_bind).performClick();
        AppTest.waitUntil(bind::isFinishing);
        // Robolectric does not send a finished activity's result back to its caller, so the result
        // code is handed to the home screen by hand.
        shadowOf(home).receiveResult(request, shadowOf(bind).getResultCode(), null);
        AppTest.waitUntil(() -> "2000000000018".contentEquals(text(home, R.id.fragment_info_name_plastic)));
        assertEquals(home.getString(R.string.remove_plastic), text(home, R.id.fragment_info_plastic_add).toString());

        // After binding, the same button removes the card, and the confirmation dialog is
        // accepted.
        home.findViewById(R.id.fragment_info_plastic_add).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AppTest.waitUntil(() -> home.getString(R.string.none).contentEquals(text(home, R.id.fragment_info_name_plastic)));
        assertEquals(home.getString(R.string.add_pastic), text(home, R.id.fragment_info_plastic_add).toString());
    }

    @Test
    public void notificationAndHideSwitchesReachTheServer() {
        multiCard();
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        // Notifications start switched on for this card.
        assertTrue(((android.widget.Checkable) home.findViewById(R.id.fragment_info_noti)).isChecked());
        home.findViewById(R.id.fragment_info_noti).performClick();
        home.findViewById(R.id.fragment_info_hide).performClick();
        // The taps are stored at once in the local mnoti and mhide columns with these values. The
        // noti and hide columns change only after the server answers.
        assertEquals(1, ownedInt("mnoti"));
        assertEquals(2, ownedInt("mhide"));
        info(home).onRefresh();
        waitRefreshed(home);
        // the next card list sync reads both flags back from the server
        api().syncCards();
        // After the refresh and a card list sync, the flags read back from the server are 0 for
        // noti and 1 for hide.
        assertEquals(0, ownedInt("noti"));
        assertEquals(1, ownedInt("hide"));
    }

    @Test
    public void expiredCardIsRemoved() {
        multiCard();
        openCard("OL1", 9, R.id.fragment_info_name);
        // the membership ended yesterday (the stand-in server holds no expired card)
        setOwned("expire_date", System.currentTimeMillis() / 1000 - 86400);
        Intent intent = new Intent(app(), CardHomeActivity.class).putExtra("card_id", "OL1").putExtra("tab_id", 9);
        // A second home screen is opened after the row is changed, because the expiry check runs
        // when the screen starts. For an expired card the screen starts InformationActivity.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), next.getComponent().getClassName());
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, next).setup().get();
        waitRefreshed(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_info_button_remove).getVisibility());
        activity.findViewById(R.id.fragment_info_button_remove).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AppTest.waitUntil(activity::isFinishing);
        // After the removal is confirmed, the server no longer lists demo as subscribed to OL1.
        assertFalse(api().syncOnlineCardDetail("OL1").getBoolean("subscribed"));
    }

    @Test
    public void cardExpiringSoonIsRenewed() {
        multiCard();
        openCard("OL1", 9, R.id.fragment_info_name);
        // the membership ends in ten days (the stand-in server holds no such card)
        setOwned("expire_date", System.currentTimeMillis() / 1000 + 10 * 86400);
        Intent intent = new Intent(app(), CardHomeActivity.class).putExtra("card_id", "OL1").putExtra("tab_id", 9);
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        // The buy button is waited for before the refresh check, because the fragment's views may
        // not exist yet.
        AppTest.waitUntil(() -> home.findViewById(R.id.fragment_info_button_buy) != null);
        waitRefreshed(home);
        Button renew = home.findViewById(R.id.fragment_info_button_buy);
        assertEquals(home.getString(R.string.card_info_renew), renew.getText().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.fragment_info_renew).getVisibility());
        renew.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        AppTest.waitUntil(home::isFinishing);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), next.getComponent().getClassName());
        // Renewing closes the screen and opens the card's home screen again at tab 1.
        assertEquals(1, next.getIntExtra("tab_id", 0));
    }

    @Test
    public void openingHoursAndMapFromThePlaceSearch() {
        CardHomeActivity home = openCard("OL1", 9, R.id.fragment_info_name);
        waitRefreshed(home);
        // The place search server is outside; this is the reply OoiSearchBase makes of it.
        Bundle place = new Bundle();
        // The keys match what handleTaskResult reads: a status flag, the place id, a phone number,
        // and start and end times for day indexes 0 to 6.
        place.putString("task", "SearchOOIbyOOI");
        place.putBoolean("status", true);
        place.putString("ooi", "A1000");
        place.putString("tel", "020000000");
        place.putBoolean("working", true);
        for (int i = 0; i < 7; i++) {
            place.putString("start" + i, "00:00");
            place.putString("end" + i, "23:59");
        }
        // Calling handleTaskResult directly puts the reply onto the screen without any network
        // search.
        info(home).handleTaskResult(place);
        assertTrue(text(home, R.id.fragment_info_contact).toString().contains("020000000"));
        assertTrue(text(home, R.id.fragment_info_date).toString().contains("Open today 00:00 - 23:59"));
        TextView week = home.findViewById(R.id.fragment_info_hidetime);
        // The week view lists one line for each of the seven day indexes.
        assertEquals(7, week.getText().toString().split("\n").length);
        // a day without hours is closed, in the summary when it is today
        int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
        place.remove("start" + today);
        place.remove("end" + today);
        info(home).handleTaskResult(place);
        assertTrue(text(home, R.id.fragment_info_date).toString().contains("Closed"));
        assertTrue(week.getText().toString().split("\n")[today].endsWith("Closed"));
        // The assertion compares against the previous visibility instead of a fixed value, because
        // tapping the date toggles the week list.
        int before = week.getVisibility();
        home.findViewById(R.id.fragment_info_date).performClick();
        assertTrue(week.getVisibility() != before);
        home.findViewById(R.id.fragment_info_map).performClick();
        Intent map = shadowOf(home).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        // The map screen receives the card id under the key "cardid".
        assertEquals("OL1", map.getStringExtra("cardid"));
        // the map screen's menu: search for branches only when the card has tags (it has none)
        MapActivity mapActivity = Robolectric.buildActivity(MapActivity.class, map).setup().get();
        android.view.Menu menu = shadowOf(mapActivity).getOptionsMenu();
        assertFalse(menu.findItem(R.id.action_search).isVisible());
    }

    /** The info screen of a card demo does not hold, as NewsClickListener opens it (multi-card mode). */
    static InformationActivity openNotOwned(String cardId) {
        multiCard();
        AppTest.signIn(app(), "demo", "demo1234");
        Intent intent = new Intent(app(), InformationActivity.class).putExtra(InformationActivity.cardIdKey, cardId);
        // The screen is built straight from an intent holding only the card id, as for a card the
        // user does not own.
        InformationActivity activity = Robolectric.buildActivity(InformationActivity.class, intent).setup().get();
        waitRefreshed(activity);
        return activity;
    }

    @Test
    public void paidCardNotOwnedIsBoughtBySmsAndWaitsForTheServer() {
        // The SMS permissions must be granted before the buy flow, which sends the payment by SMS.
        shadowOf(app()).grantPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS);
        InformationActivity activity = openNotOwned("OL3");
        assertEquals("Bakery Club", text(activity, R.id.fragment_info_name).toString());
        Button buy = activity.findViewById(R.id.fragment_info_button_buy);
        assertTrue(buy.isEnabled());
        assertTrue(buy.getText().toString().contains("49"));
        buy.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // the server asks for the payment SMS; its confirmation dialog
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        press(DialogInterface.BUTTON_POSITIVE);
        // The shadow SmsManager keeps the last text message sent, so its recipient and text can be
        // checked without a device.
        org.robolectric.shadows.ShadowSmsManager.TextSmsParams sms =
                shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("4210504", sms.getDestinationAddress());
        assertTrue(sms.getText().startsWith("7011"));
        assertEquals("Waiting", buy.getText().toString());
        // While the payment is pending, the button reads Waiting and cannot be tapped.
        assertFalse(buy.isEnabled());
        // unpaid until the server says so
        info(activity).onRefresh();
        waitRefreshed(activity);
        // A refresh before the server records the payment leaves the card waiting.
        assertEquals("Waiting", buy.getText().toString());
        // markPaid changes the server's record for demo and OL3, and it returns true when the
        // change is made.
        assertTrue(TestApp.server.markPaid("demo", "OL3"));
        info(activity).onRefresh();
        waitRefreshed(activity);
        // Once the server records the payment, the next refresh replaces the Waiting label.
        assertTrue(!"Waiting".contentEquals(buy.getText()));
    }

    @Test
    public void cardsGivenOnlyAtTheStoreCannotBeBought() {
        // Neither card can be bought from the app, so both show the at-store label on a disabled
        // button.
        for (String cardId : new String[]{"OL5", "OL12"}) { // not self-subscribable; not published
            InformationActivity activity = openNotOwned(cardId);
            Button buy = activity.findViewById(R.id.fragment_info_button_buy);
            assertEquals(activity.getString(R.string.card_info_button_atstore), buy.getText().toString());
            assertFalse(buy.isEnabled());
        }
    }

    @Test
    public void freeCardNotOwnedIsBoughtAndOpens() {
        InformationActivity activity = openNotOwned("OL2");
        Button buy = activity.findViewById(R.id.fragment_info_button_buy);
        assertEquals(activity.getString(R.string.card_info_button_buy), buy.getText().toString());
        buy.performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // Buying a free card finishes the info screen and opens the card's home screen with its
        // id.
        AppTest.waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OL2", next.getStringExtra("card_id"));
        // The purchase is confirmed on the server as well, not only on the screen.
        assertTrue(api().syncOnlineCardDetail("OL2").getBoolean("subscribed"));
    }

    @Test
    public void branchesButtonOpensTheCardsBranches() {
        InformationActivity activity = openNotOwned("OL3");
        View branches = activity.findViewById(R.id.fragment_info_branches);
        assertEquals(View.VISIBLE, branches.getVisibility());
        branches.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BranchesActivity.class.getName(), next.getComponent().getClassName());
        // The branches screen receives the card's tags and id, under the keys "tags" and "cardid".
        assertEquals("bakery", next.getStringExtra("tags"));
        assertEquals("OL3", next.getStringExtra("cardid"));
    }
}
