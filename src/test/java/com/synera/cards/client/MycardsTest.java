/*
 * Robolectric tests for the My cards list. Each test sets the debugconfig preference, signs in
 * through AppTest, opens WelcomeActivity and builds the MycardsActivity it starts. Server state is
 * changed and read over HTTP with the app's own token, as another device of the same user would.
 * Local syncs run through AppTest.runSync, followed by the sync-finish broadcast the activity
 * receives. The static helpers here (signInMulticard, openMycards, idle, titles, row, serverCard)
 * are also used by PhotoCardEditTest, and rows are read after a tall layout so that every card is
 * a child view.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.synera.cards.client.fragments.CardlistFragment;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MycardsTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by signIn; sync status lookups and runSync use it, so signIn must come first in each
     * test.
     */
    private Account account;

    /** Multi-card mode (as DebugActivity writes it), signed in. */
    private void signIn(String user, String pass) {
        account = signInMulticard(app, user, pass);
    }

    /**
     * Clears debugisshop with commit() so it is stored before sign-in and before WelcomeActivity
     * runs, then returns the signed-in account.
     */
    static Account signInMulticard(Context app, String user, String pass) {
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
        return AppTest.signIn(app, user, pass);
    }

    /** The app opened from the launcher. */
    static MycardsActivity openMycards() {
        // WelcomeActivity may start its next screen only after some work, so the test waits until
        // something is started, requires it to be MycardsActivity, and builds that from the same
        // intent to keep its extras.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MycardsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(MycardsActivity.class, next).setup().get();
    }

    /**
     * Runs all tasks queued on the main looper, such as posted adapter updates and delivered
     * broadcasts.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The card names the list shows, all rows laid out. */
    static List<String> titles(MycardsActivity activity) {
        // Idling first lets pending updates reach the list. A RecyclerView creates child views
        // only for rows that fit, so measuring and laying it out at 480 by 8000 pixels makes every
        // row a child; names come back in list order.
        idle();
        RecyclerView list = activity.findViewById(R.id.fragment_cardlist);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_cards_title);
            names.add(title.getText().toString());
        }
        return names;
    }

    /** A call to the stand-in server from another device of the signed-in user; its answer. */
    static String otherDevice(String call) throws Exception {
        // The call must already hold its query string, because the token is appended with &:
        // "v2_get_cards?update=0" becomes baseUrl +
        // clientjson/v2_get_cards?update=0&token=<token>.
        try (InputStream in = new URL(TestApp.server.baseUrl() + "clientjson/" + call + "&token="
                + CardUtils.getToken(RuntimeEnvironment.getApplication())).openStream()) {
            // Reads the whole body and decodes it as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** The card as the server holds it (null once deleted). */
    static JSONObject serverCard(String cardId) throws Exception {
        // Fetches the full list on every call and scans it in order. The first card with a
        // matching card_id is returned, and null stands for a deleted or never-held card.
        JSONArray cards = new JSONObject(otherDevice("v2_get_cards?update=0")).getJSONArray("cards");
        for (int i = 0; i < cards.length(); i++)
            if (cards.getJSONObject(i).getString("card_id").equals(cardId))
                return cards.getJSONObject(i);
        return null;
    }

    /** The texts shown under the view (e.g. a snackbar's message and action). */
    static List<String> texts(View view) {
        // Depth first, parent before children. Only TextViews that are shown count, and Buttons
        // are TextViews, so a snackbar's action label is included.
        List<String> found = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    /**
     * Returns the first TextView, depth first, whose text equals the given one, shown or not, or
     * null. contentEquals compares characters, so styled text matches plain text.
     */
    static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The list row showing the card's name. */
    static View row(MycardsActivity activity, String title) {
        RecyclerView list = activity.findViewById(R.id.fragment_cardlist);
        // titles() runs first and lays the list out, so the index points at a laid-out child. A
        // missing title gives -1, and getChildAt returns null for it.
        return list.getChildAt(titles(activity).indexOf(title));
    }

    /**
     * A new account holds no cards, so the empty view shows the emptycards text. After OL2 is
     * subscribed on the server, onRefresh must request a sync for the account's authority. Running
     * that sync and sending the finish broadcast must then show one card and hide the empty view.
     */
    @Test
    public void myCardsShowsEmptyTextThenPullToRefreshSyncsTheServersCards() throws Exception {
        signIn("bob", "bob12345");
        MycardsActivity activity = openMycards();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_view).getVisibility());
        assertEquals(app.getString(R.string.emptycards), ((TextView) activity.findViewById(R.id.empty_text)).getText().toString());

        otherDevice("v2_subscribe_online_card?card_id=OL2");
        CardlistFragment fragment = (CardlistFragment) activity.getSupportFragmentManager().findFragmentById(R.id.headlines_fragment);
        fragment.onRefresh();
        assertTrue(ShadowContentResolver.getStatus(account, app.getString(R.string.account_authority)).syncRequests > 0);
        AppTest.runSync(app, account);
        CardUtils.sendBroadcast(app, activity.syncFinishAction);

        assertEquals(Arrays.asList("Tea House"), titles(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_view).getVisibility());
    }

    /**
     * OL1 is hidden on the server before the app opens, so position 0 shows only the other card.
     * Positions follow the test's name: 1 online cards (none here), 2 hidden ones (OL1), then the
     * server's categories at 3 and 4. The visible card belongs to category 4.
     */
    @Test
    public void categoryFilterShowsAllOnlineHiddenOrOneCategory() throws Exception {
        signIn("demo", "demo1234");
        otherDevice("v2_update_card?card_id=OL1&action=hide");
        MycardsActivity activity = openMycards();
        Spinner spinner = activity.findViewById(R.id.mycards_category);
        assertEquals(Arrays.asList("Food & Drink", "others"),
                Arrays.asList(spinner.getAdapter().getItem(3), spinner.getAdapter().getItem(4)));

        assertEquals(Arrays.asList("Library Card"), titles(activity));
        spinner.setSelection(1);
        assertEquals(Arrays.asList(), titles(activity));
        spinner.setSelection(2);
        assertEquals(Arrays.asList("Coffee Corner"), titles(activity));
        spinner.setSelection(3);
        assertEquals(Arrays.asList(), titles(activity));
        spinner.setSelection(4);
        assertEquals(Arrays.asList("Library Card"), titles(activity));
    }

    /**
     * Typing e must yield 11 rows. Row 0 shows the section title Add a new card, row 1 hides its
     * section title, and row 10 is OL11, which the user does not hold. Tapping it opens
     * CardHomeActivity on tab 9, and collapsing the search restores the user's own list, which is
     * empty.
     */
    @Test
    public void searchAddsTheServersNewCardRowsAndLoadsTheNextPage() {
        signIn("bob", "bob12345");
        MycardsActivity activity = openMycards();
        idle();
        activity.searchMenuItem.expandActionView();
        activity.searchView.setQuery("e", false);
        AppTest.waitUntil(() -> titles(activity).size() == 11);
        RecyclerView list = activity.findViewById(R.id.fragment_cardlist);
        assertEquals("Add a new card", ((TextView) list.getChildAt(0).findViewById(R.id.section_title)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.section_title).getVisibility());
        assertEquals("Music Store", titles(activity).get(10));

        row(activity, "Music Store").performClick();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("OL11", info.getStringExtra("card_id"));
        assertEquals(9, info.getIntExtra("tab_id", 0));

        activity.searchMenuItem.collapseActionView();
        assertEquals(Arrays.asList(), titles(activity));
    }

    /**
     * After the pin on the second card is tapped, a sync and the finish broadcast must move that
     * card to the top and give the server's OL1 a positive pin value.
     */
    @Test
    public void pinningACardPutsItFirstAndTheSyncTellsTheServer() throws Exception {
        signIn("demo", "demo1234");
        MycardsActivity activity = openMycards();
        assertEquals(Arrays.asList("Library Card", "Coffee Corner"), titles(activity));
        row(activity, "Coffee Corner").findViewById(R.id.item_card_pin).performClick();

        AppTest.runSync(app, account);
        CardUtils.sendBroadcast(app, activity.syncFinishAction);
        assertEquals(Arrays.asList("Coffee Corner", "Library Card"), titles(activity));
        assertTrue(serverCard("OL1").getLong("pin") > 0);
    }

    /**
     * A tap on a held card opens its home with its card_id.
     */
    @Test
    public void tappingACardOpensItsHome() {
        signIn("demo", "demo1234");
        MycardsActivity activity = openMycards();
        row(activity, "Coffee Corner").performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("OL1", home.getStringExtra("card_id"));
    }

    /**
     * The profile notice must be absent at first and appear once CheckVersionService has handled
     * an intent and the looper has run. Its OK action, found by text, must start ProfileActivity.
     */
    @Test
    public void incompleteProfileShowsTheSnackbarWhoseOkOpensTheProfile() {
        signIn("alice", "alice1234");
        MycardsActivity activity = openMycards();
        View screen = activity.findViewById(R.id.myCoordinatorLayout);
        assertFalse(texts(screen).contains(app.getString(R.string.prevent)));
        Robolectric.buildIntentService(CheckVersionService.class).create().handleIntent();
        idle();
        assertTrue(texts(screen).contains(app.getString(R.string.prevent)));
        withText(screen, app.getString(android.R.string.ok)).performClick();
        assertEquals(ProfileActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Start and finish broadcasts toggle the swipe layout's refreshing state, with an idle after
     * each so the receivers run. An error after a start must also clear it and show the network
     * error with a retry action. The logout broadcast must start WelcomeActivity and finish this
     * activity.
     */
    @Test
    public void syncAndLogoutBroadcastsUpdateTheScreen() {
        signIn("demo", "demo1234");
        MycardsActivity activity = openMycards();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        CardUtils.sendBroadcast(app, activity.syncStartAction);
        idle();
        assertTrue(swipe.isRefreshing());
        CardUtils.sendBroadcast(app, activity.syncFinishAction);
        idle();
        assertFalse(swipe.isRefreshing());

        CardUtils.sendBroadcast(app, activity.syncStartAction);
        CardUtils.sendBroadcast(app, activity.syncErrorAction);
        idle();
        assertFalse(swipe.isRefreshing());
        View screen = activity.findViewById(R.id.myCoordinatorLayout);
        assertTrue(texts(screen).contains(app.getString(R.string.MSG_NETWORK_ERROR)));
        // Read just before the tap, so retry must add exactly one request whatever earlier syncs
        // did.
        int requests = ShadowContentResolver.getStatus(account, app.getString(R.string.account_authority)).syncRequests;
        withText(screen, app.getString(R.string.mycards_retry)).performClick();
        assertEquals(requests + 1, ShadowContentResolver.getStatus(account, app.getString(R.string.account_authority)).syncRequests);

        CardUtils.sendBroadcast(app, activity.logoutAction);
        idle();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * expire_date is in seconds: now in milliseconds / 1000, minus 86400, is one day ago. The
     * provider is updated after the list opens, so the finish broadcast is what must bring up the
     * badge. In the dialog, positive opens tab 9, negative opens PointList for OL1, and neutral
     * starts a chooser whose wrapped intent carries the card's url.
     */
    @Test
    public void anExpiredCardOffersItsInfoPointsAndLink() {
        signIn("demo", "demo1234");
        ContentValues expired = new ContentValues();
        expired.put("expire_date", System.currentTimeMillis() / 1000 - 86400);
        expired.put("url", "https://example.com/coffee");
        MycardsActivity activity = openMycards();
        app.getContentResolver().update(CardProvider.cardsUri, expired, "card_id = ?", new String[]{"OL1"});
        CardUtils.sendBroadcast(app, activity.syncFinishAction);
        assertEquals(View.VISIBLE, row(activity, "Coffee Corner").findViewById(R.id.item_card_image_badge).getVisibility());
        row(activity, "Coffee Corner").performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent info = shadowOf(activity).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), info.getComponent().getClassName());
        assertEquals(9, info.getIntExtra("tab_id", 0));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent points = shadowOf(activity).getNextStartedActivity();
        assertEquals(PointList.class.getName(), points.getComponent().getClassName());
        assertEquals("OL1", points.getStringExtra("card_id"));
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        Intent link = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("https://example.com/coffee"), link.getData());
    }
}
