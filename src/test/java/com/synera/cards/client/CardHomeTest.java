/*
 * Robolectric tests of the card home screen and the screens it opens. Most tests sign a user in
 * through AppTest and start from WelcomeActivity, whose next started intent is built into a
 * CardHomeActivity. Started screens are read from the shadow activity's queue rather than
 * launched, and open builds one when a test needs it. Background loads are awaited by polling
 * between main-looper idles. other makes server calls as a second client, so tests can check that
 * broadcasts refresh the screens already open. The list helpers lay a RecyclerView out at a fixed
 * size to read its rows.
 */
package com.synera.cards.client;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.IAccountAuthenticator;
import android.accounts.IAccountAuthenticatorResponse;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.synera.cards.client.fragments.CardPointFragment;
import com.synera.cards.client.fragments.CommentFragment;
import com.synera.cards.client.fragments.CouponFragment;
import com.synera.cards.client.fragments.CreditsFragment;
import com.synera.cards.client.fragments.HelpdeskFragment;
import com.synera.cards.client.newhome.CouponList;
import com.synera.cards.client.newhome.CreditList;
import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.newhome.ShopList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.AccountAuthenticatorService;
import com.synera.cards.client.services.CheckVersionService;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
public class CardHomeTest {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Signs demo in and starts the app from WelcomeActivity; returns the screen it opens. */
    static Intent start() {
        // Sign-in must come before WelcomeActivity is built; the wait covers Welcome starting its
        // next screen from posted background work.
        AppTest.signIn(app(), "demo", "demo1234");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        AppTest.waitUntil(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Unlike the peek in the wait, this removes the intent from the queue.
        return shadowOf(welcome).getNextStartedActivity();
    }

    static CardHomeActivity home(Intent intent) {
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, intent).setup().get();
        // setup() runs create through resume; viewPager may still be null then, so the wait lets
        // later posted work set it.
        AppTest.waitUntil(() -> home.viewPager != null);
        return home;
    }

    /** The started screen built as Android would, of the class the intent names. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        // Unchecked cast: if T does not match the named class, the assignment at the call site
        // throws ClassCastException.
        Class<T> k = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(k, intent).setup().get();
    }

    /** A call to the stand-in server by the same user on another device (or the merchant). */
    static String other(String call) throws Exception {
        // The token is joined with "&", so call must already hold a query part after "?". The body
        // is decoded in the platform's default charset.
        try (InputStream in = new URL(TestApp.server.baseUrl() + call + "&token=" + CardUtils.getToken(app())).openStream()) {
            return new String(in.readAllBytes());
        }
    }

    static void idle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static List<View> rows(RecyclerView list) {
        // An exact 480 by 8000 pass binds and lays out the rows that fit in that height; rows
        // below it would not be returned.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // A row without a TextView of this id throws NullPointerException.
        for (View row : rows(list)) texts.add(((TextView) row.findViewById(id)).getText().toString());
        return texts;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> tabs(CardHomeActivity home) {
        Menu menu = ((BottomNavigationView) home.findViewById(R.id.bottom_bar)).getMenu();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) titles.add(menu.getItem(i).getTitle().toString());
        return titles;
    }

    /** The class of the screen the activity started last, without the app's package. */
    static String started(Activity a) {
        // Consumes the intent from the queue; with none left it gives null, which name passes
        // through.
        return name(shadowOf(a).getNextStartedActivity());
    }

    static String name(Intent intent) {
        // For example, com.synera.cards.client.newhome.PointList becomes newhome.PointList.
        return intent == null ? null : intent.getComponent().getClassName().replace("com.synera.cards.client.", "");
    }

    static void multiCardMode() {
        // Used by the multi-card tests before start(), so Welcome and the screens after it see the
        // flag off.
        app().getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
    }

    @Test
    public void welcomeInSingleCardModeOpensTheOnlineCardsHomeTabs() {
        Intent next = start();
        assertEquals(CardHomeActivity.class.getName(), next.getComponent().getClassName());
        // With the flag untouched, Welcome goes straight to the home screen for card OL1.
        assertEquals("OL1", next.getStringExtra("card_id"));
        CardHomeActivity home = home(next);
        assertEquals(Arrays.asList("Home", "Feed", "Info", "QR"), tabs(home));
        assertEquals("Coffee Corner", home.getSupportActionBar().getTitle().toString());
        // The menu list is polled for because it may appear only after later work.
        AppTest.waitUntil(() -> home.findViewById(R.id.home_menu) != null);
        assertEquals(Arrays.asList("Points", "Coupons", "Credit", "Feed", "Order", "Help desk", "Info", "Website"),
                texts(home.findViewById(R.id.home_menu), R.id.label));
    }

    @Test
    public void myCardsOpensThePhotoCardWithNotesOnly() {
        multiCardMode();
        start();
        // MycardsActivity.onCardSelected for a photo card
        CardHomeActivity home = home(new Intent(app(), CardHomeActivity.class).putExtra("card_id", "5001"));
        assertEquals(Arrays.asList("Notes"), tabs(home));
        assertEquals(View.GONE, home.findViewById(R.id.bottom_bar).getVisibility());
        assertEquals("Library Card", home.getSupportActionBar().getTitle().toString());
        assertTrue(home.pagerAdapter.getItem(0) instanceof CommentFragment);
    }

    @Test
    public void homeMenuEntriesOpenTheirScreens() {
        CardHomeActivity home = home(start());
        AppTest.waitUntil(() -> home.findViewById(R.id.home_menu) != null);
        List<String> opened = new ArrayList<>();
        for (View row : rows(home.findViewById(R.id.home_menu))) {
            row.performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // An entry either starts a screen, recorded with its card_id, else card_arg, else
            // extra.url extra, or switches the pager, recorded as "page" and the index.
            opened.add(next == null ? "page " + home.viewPager.getCurrentItem() : name(next) + " " + (next.hasExtra("card_id")
                    ? next.getStringExtra("card_id") : next.hasExtra("card_arg") ? next.getStringExtra("card_arg") : next.getStringExtra("extra.url")));
        }
        // Feed and Info switch to pager pages 1 and 2 instead of starting a screen.
        assertEquals(Arrays.asList("newhome.PointList OL1", "newhome.CouponList OL1", "newhome.CreditList OL1", "page 1",
                "newhome.ShopList OL1", "newhome.HelpdeskList OL1", "page 2", "WebviewActivity https://example.com/coffee"), opened);
    }

    @Test
    public void intentTabIdsOpenTheListScreens() throws Exception {
        Intent welcome = start();
        Class<?>[] screens = {CouponList.class, PointList.class, CreditList.class, ShopList.class, HelpdeskList.class};
        Class<?>[] pages = {CouponFragment.class, CardPointFragment.class, CreditsFragment.class, null, HelpdeskFragment.class};
        // Paired by index with screens and pages; 6, for ShopList, carries the card id as card_arg
        // and has no fragment to check.
        int[] ids = {3, 4, 5, 6, 8};
        for (int i = 0; i < ids.length; i++) {
            // A copy of the Welcome intent, so each home gets card OL1 plus one tab_id.
            CardHomeActivity home = home(new Intent(welcome).putExtra("tab_id", ids[i]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("OL1", next.getStringExtra(ids[i] == 6 ? "card_arg" : "card_id"));
            Activity list = open(next);
            if (pages[i] != null) {
                // The list screen is cast to CardHomeActivity and must hold the tab's fragment
                // under the tag mytags.
                assertTrue(pages[i].isInstance(((CardHomeActivity) list).getSupportFragmentManager().findFragmentByTag("mytags")));
            }
        }
    }

    @Test
    public void optionsMenuPinsAndUnpinsTheCardAndEditsAPhotoCard() {
        multiCardMode();
        start();
        // For online card OL1 the star item is shown and edit is hidden; the photo card below is
        // the one that can be edited.
        CardHomeActivity home = home(new Intent(app(), CardHomeActivity.class).putExtra("card_id", "OL1").putExtra("tab_id", 9));
        assertTrue(shadowOf(home).getOptionsMenu().findItem(R.id.action_star).isVisible());
        assertFalse(shadowOf(home).getOptionsMenu().findItem(R.id.action_edit).isVisible());
        String update = home.getString(R.string.action_update_card);
        for (boolean pin : new boolean[]{true, false}) {
            // Counting the broadcasts before the click lets get(sent) pick the one this click
            // sent.
            int sent = shadowOf(app()).getBroadcastIntents().size();
            shadowOf(home).clickMenuItem(R.id.action_star);
            // After pinning, pin must be positive and flag P; after unpinning, pin is not positive
            // and flag is U.
            Cursor c = app().getContentResolver().query(CardProvider.cardsUri, new String[]{"pin", "flag"}, "card_id like ?", new String[]{"OL1"}, null);
            c.moveToFirst();
            assertEquals(pin, c.getLong(0) > 0);
            assertEquals(pin ? "P" : "U", c.getString(1));
            c.close();
            assertEquals(update, shadowOf(app()).getBroadcastIntents().get(sent).getAction());
        }

        CardHomeActivity photo = home(new Intent(app(), CardHomeActivity.class).putExtra("card_id", "5001"));
        shadowOf(photo).clickMenuItem(R.id.action_edit);
        org.robolectric.shadows.ShadowActivity.IntentForResult edit = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(PhotoCardEdit.class.getName(), edit.intent.getComponent().getClassName());
        assertEquals("5001", edit.intent.getStringExtra("card_id"));
        assertEquals(10220, edit.requestCode);
    }

    @Test
    public void qrScanResultsReachTheirScreenOrTask() throws Exception {
        CardHomeActivity home = home(start());
        // the QR tab asks for the camera first
        ((BottomNavigationView) home.findViewById(R.id.bottom_bar)).setSelectedItemId(3);
        assertEquals(1223, shadowOf(home).getLastRequestedPermission().requestCode);
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        home.onRequestPermissionsResult(1223, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(QrScannerActivity.class.getName(), scan.getComponent().getClassName());

        // Each row holds the scanned text, the expected screen, the extra's name and its expected
        // value. The MC code for C1 must open online card OL1, and a bare number goes the same way
        // as a BP code.
        String[][] codes = {
                {"ldcd://BP:C1:2000000000018", "BindPlasticActivity", "code", "2000000000018"},
                {"ldcd://UP:C1:P9", "newhome.PointList", "arg_use_qr", "ldcd://UP:C1:P9"},
                {"ldcd://UD:C1:CD1", "CreditsActivity", "cdid", "CD1"},
                {"ldcd://MC:C1", "OnlineCardImageActivity", "cardid", "OL1"},
                {"2000000000025", "BindPlasticActivity", "code", "2000000000025"}};
        for (String[] code : codes) {
            shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code[0]));
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(code[1], name(next));
            assertEquals(code[3], next.getStringExtra(code[2]));
        }
        // A UC code does not start a screen by class; the started intent carries a rewritten ldcd
        // URI as its data.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ldcd://UC:C1:201"));
        assertEquals("ldcd://ybatqbpneq:UC:C1:201", shadowOf(home).getNextStartedActivity().getDataString());

        // the tasks answer with a dialog: a ticket for points, a ticket card, a private card code
        String[][] tasks = {
                {"TK:PT1001", "You received 10 points from Coffee Corner."},
                {"MT:ST5001", "Subscribe success"},
                {"ldcd://PC:C1:x:y:999999", "Invalid code"}};
        for (String[] task : tasks) {
            shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", task[0]));
            // These codes are handled by background calls, so the dialog is waited for rather than
            // read at once.
            AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(task[1], shadowOf(dialog).getMessage().toString());
            if (task[0].startsWith("TK")) {
                // For a point ticket the positive button then starts PointList.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                idle();
                assertEquals("newhome.PointList", started(home));
            }
            dialog.dismiss();
        }
        // After the MT code's success dialog, the server lists OL5 among this user's cards.
        assertTrue(other("clientjson/v2_get_cards?x=1").contains("\"OL5\""));
    }

    @Test
    public void qrCodesOfAnotherCardOrMalformedAreRefused() {
        CardHomeActivity home = home(start());
        // The permission is granted before the tab is chosen, so no permission request comes
        // first.
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ((BottomNavigationView) home.findViewById(R.id.bottom_bar)).setSelectedItemId(3);
        Intent scan = shadowOf(home).getNextStartedActivity();
        // A code for card C2 while C1 is open, and a bare MT, must each give an error dialog and
        // start nothing.
        String[][] codes = {{"ldcd://UP:C2:P9", "Invalid Card"}, {"ldcd://MC:C2", "Invalid Card"}, {"MT", "Wrong QR"}};
        for (String[] code : codes) {
            shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", code[0]));
            // No wait here: the refusal dialog is expected right after the result is delivered.
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(code[1], shadowOf(dialog).getMessage().toString());
            dialog.dismiss();
            assertEquals(null, started(home));
        }
    }

    @Test
    public void anExpiredCardOpensItsInformationInstead() {
        Intent welcome = start();
        ContentValues expired = new ContentValues();
        expired.put("expire_date", 1700000000L);
        // The changed expire_date on OL1's row must make the next home screen finish in setup and
        // hand over to InformationActivity for the same card.
        app().getContentResolver().update(CardProvider.cardsUri, expired, "card_id like ?", new String[]{"OL1"});
        // Built directly because home() would wait for viewPager on a screen that has already
        // finished.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, welcome).setup().get();
        assertTrue(home.isFinishing());
        Intent info = shadowOf(home).getNextStartedActivity();
        assertEquals(InformationActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("OL1", info.getStringExtra(InformationActivity.cardIdKey));
    }

    @Test
    public void broadcastsRefreshTheOpenScreens() throws Exception {
        Intent welcome = start();
        Activity points = open(new Intent(app(), PointList.class).putExtra("card_id", "OL1"));
        // From 120 points, the second ticket adds 25, shown only once updatepoint makes the screen
        // reload: 120 + 25 = 145.
        AppTest.waitUntil(() -> "120".equals(text(points, R.id.point_point)));
        other("clientjson/v2_add_point_ticket?serial=PT1002&card_id=OL1");
        CardUtils.sendBroadcast(app(), "updatepoint");
        AppTest.waitUntil(() -> "145".equals(text(points, R.id.point_point)));

        Activity credits = open(new Intent(app(), CreditList.class).putExtra("card_id", "OL1"));
        // The point view may not exist until the credits load, so it is null-checked while
        // polling.
        AppTest.waitUntil(() -> credits.findViewById(R.id.point) != null && "250".equals(text(credits, R.id.point)));
        // The other client's order, once marked paid, raises the balance by 100 (250 to 350),
        // shown after updatecredit.
        other("clientjson/v2_create_credits_order?cdid=CD1&cdpid=CP1");
        TestApp.server.markPaid("demo", "OL1");
        CardUtils.sendBroadcast(app(), "updatecredit");
        AppTest.waitUntil(() -> "350".equals(text(credits, R.id.point)));

        // With tab_id 1 the home screen opens on the Feed page, whose list is waited for.
        CardHomeActivity home = home(new Intent(welcome).putExtra("tab_id", 1));
        AppTest.waitUntil(() -> home.findViewById(R.id.feedlist) != null);
        // the point ticket above posted a feed; updatecoupon reloads the feed tab
        CardUtils.sendBroadcast(app(), "updatecoupon");
        AppTest.waitUntil(() -> texts(home.findViewById(R.id.feedlist), R.id.item_feed_detail).contains("You got 25 points"));

        // nothing in the app sends updateinformation; the Info tab re-reads the card row on it
        home.viewPager.setCurrentItem(2);
        AppTest.waitUntil(() -> home.findViewById(R.id.fragment_info_name) != null);
        // the tab's own server refresh must be over first, or it writes the server's name back
        InformationTest.waitRefreshed(home);
        ContentValues name = new ContentValues();
        name.put("name", "Coffee Corner Plus");
        app().getContentResolver().update(CardProvider.cardsUri, name, "card_id like ?", new String[]{"OL1"});
        CardUtils.sendBroadcast(app(), "updateinformation");
        // idle runs the receiver; the name shown must then come from the edited row, not from the
        // server.
        idle();
        assertEquals("Coffee Corner Plus", text(home, R.id.fragment_info_name));

        // The logout broadcast alone must close the home screen and send the user back to
        // WelcomeActivity.
        CardUtils.sendBroadcast(app(), home.getString(R.string.action_logout));
        idle();
        assertTrue(home.isFinishing());
        assertEquals("WelcomeActivity", started(home));
    }

    @Test
    public void drawerOpensAboutAndProfileAndLogsOut() throws Exception {
        CardHomeActivity home = home(start());
        home.findViewById(R.id.drawer_item_about).performClick();
        AboutActivity about = open(shadowOf(home).getNextStartedActivity());
        assertEquals("1.0", text(about, R.id.about_version));

        home.findViewById(R.id.drawer_item_profile).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        // Started for a result with code 100, so the page's saved link can update the drawer.
        assertEquals(100, profile.requestCode);
        ProfileActivity page = open(profile.intent);
        android.webkit.WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://login.service.example/app/editprofile/10000001?"));
        // the profile page, once saved, leaves for the app's own scheme
        shadowOf(web).getWebViewClient().onPageStarted(web, "synera://editprofile/saved/10000001/th/Demo/Barista", null);
        assertTrue(page.isFinishing());
        // The page's result code and intent are handed back by hand, as Robolectric does not pass
        // them between activities.
        shadowOf(home).receiveResult(profile.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        // Split on "/", this link has eight parts, and its last part, Barista, becomes the
        // drawer's name line.
        assertEquals("Barista", text(home, R.id.drawer_item_email));
        // a link of seven parts has no name part: its fifth part is taken as the name
        home.findViewById(R.id.drawer_item_profile).performClick();
        profile = shadowOf(home).getNextStartedActivityForResult();
        page = open(profile.intent);
        web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, "synera://editprofile/saved/Bobby/th/Demo", null);
        shadowOf(home).receiveResult(profile.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Bobby", text(home, R.id.drawer_item_email));
        // a shorter link has no name part at all: the name stays
        home.findViewById(R.id.drawer_item_profile).performClick();
        profile = shadowOf(home).getNextStartedActivityForResult();
        page = open(profile.intent);
        web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, "synera://editprofile/saved/Carol", null);
        shadowOf(home).receiveResult(profile.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertEquals("Bobby", text(home, R.id.drawer_item_email));

        home.findViewById(R.id.drawer_item_logout).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        AccountManager accounts = AccountManager.get(app());
        assertEquals(0, accounts.getAccountsByType(home.getString(R.string.account_type)).length);
        removalAllowedBySystem(new Account("demo", home.getString(R.string.account_type)));
        assertTrue(home.isFinishing());
        assertEquals("WelcomeActivity", started(home));
    }

    @Test
    public void drawerProfileWithNoAccountOpensTheProfilePage() {
        CardHomeActivity home = home(start());
        AccountManager accounts = AccountManager.get(app());
        for (Account account : accounts.getAccountsByType(home.getString(R.string.account_type))) {
            // With every account of the app's type removed, the profile entry must still start
            // ProfileActivity for a result with code 100.
            accounts.removeAccountExplicitly(account);
        }
        home.findViewById(R.id.drawer_item_profile).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(100, profile.requestCode);
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
    }

    /** What AccountManager does on removing an account: asks the app's authenticator first. */
    static void removalAllowedBySystem(Account account) throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCOUNT_MANAGER);
        // Binds the authenticator service as AccountManager does and calls it directly. The
        // response callbacks ignore the answer, so only what the app does after idle matters.
        IAccountAuthenticator authenticator = IAccountAuthenticator.Stub.asInterface(Robolectric
                .setupService(AccountAuthenticatorService.class).onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT)));
        authenticator.getAccountRemovalAllowed(new IAccountAuthenticatorResponse.Stub() {
            @Override
            public void onResult(Bundle value) {
            }

            @Override
            public void onRequestContinued() {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        }, account);
        idle();
    }

    @Test
    public void incompleteProfileShowsASnackbarThatOpensTheProfile() {
        AppTest.signIn(app(), "alice", "alice1234");
        // the version check (started by Welcome, Login and the profile page) learns the profile state
        Robolectric.buildIntentService(CheckVersionService.class, new Intent()).create().handleIntent();
        assertFalse(CardUtils.isProfileComplete(app()));
        // OL2 is opened directly, without WelcomeActivity, and the snackbar shows once posted work
        // has run.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class,
                new Intent(app(), CardHomeActivity.class).putExtra("card_id", "OL2")).setup().get();
        idle();
        // Snackbar attaches its view under the coordinator layout, so the search starts there.
        Snackbar.SnackbarLayout bar = findSnackbar(home.findViewById(R.id.myCoordinatorLayout));
        assertEquals("Please complete your profile", ((TextView) bar.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult profile = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ProfileActivity.class.getName(), profile.intent.getComponent().getClassName());
        // The uid must be the one sign-in stored for this user.
        assertEquals("10000002", profile.intent.getStringExtra("uid"));
    }

    static Snackbar.SnackbarLayout findSnackbar(View v) {
        // Depth-first over the view tree, returning the first SnackbarLayout found, or null if
        // there is none.
        if (v instanceof Snackbar.SnackbarLayout) return (Snackbar.SnackbarLayout) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                Snackbar.SnackbarLayout found = findSnackbar(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
