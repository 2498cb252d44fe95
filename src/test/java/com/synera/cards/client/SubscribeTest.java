/*
 * Tests joining cards from the store's all-cards list: free, SMS-paid, password-protected,
 * shop-only and full cards, failure without the server, opening a joined card, and joining a
 * private card from its QR link. button lays the list out through StoreTest.rows before reading a
 * row's renew button. buy confirms the subscribe question. awaitMessage polls for a showing dialog
 * that is not a progress dialog and that matches the test's predicate, then returns its message.
 */
package com.synera.cards.client;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.megold.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signedInWithManyCards() {
        // Before each test: multi-card mode, then signed in, so the store shows the all-cards
        // list.
        app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
        AppTest.signIn(app, "demo", "demo1234");
    }

    /** The row's button of the all-cards list (rows: OL1 .. OL10, then OL11 after paging). */
    static Button button(RecyclerView list, int row) {
        // Laying the list out first makes sure the child at that row exists and is bound.
        StoreTest.rows(list);
        return list.getChildAt(row).findViewById(R.id.item_card_button_renew);
    }

    static String text(RecyclerView list, int row) {
        return button(list, row).getText().toString();
    }

    /** Taps the row's button and says yes to the "Subscribe to ...?" question. */
    static void buy(RecyclerView list, int row, String name) {
        button(list, row).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog title is the formatted subscribe question carrying the card's name.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.MSG_SUBSCRIBE_CONFIRM_WITH_PRICE, name),
                shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static String awaitMessage(Function<AlertDialog, Boolean> which) {
        // ProgressDialog is also an AlertDialog, so it is excluded; otherwise the wait could
        // return a progress dialog instead of the answer.
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing() && which.apply(ShadowAlertDialog.getLatestAlertDialog()));
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void aFreeCardIsJoinedAndListedInMyCards() {
        RecyclerView list = StoreTest.list(StoreTest.openAllCards());
        assertEquals(app.getString(R.string.card_info_button_buy), text(list, 1));
        buy(list, 1, "Tea House");

        // The button switches to the open text once the server has confirmed the join.
        AppTest.waitUntil(() -> text(list, 1).equals(app.getString(R.string.store_open)));
        try (Cursor owned = app.getContentResolver().query(CardProvider.OWNED_CARDS_URI, new String[]{"name"},
                "card_id = ?", new String[]{"OL2"}, null)) {
            // The joined card OL2 is now in the owned cards under its name.
            assertTrue(owned.moveToFirst());
            assertEquals("Tea House", owned.getString(0));
        }
    }

    @Test
    public void aPaidCardSendsThePaymentSmsAndWaitsForTheServer() {
        // With both SMS permissions granted, the app sends without asking the user.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);
        RecyclerView list = StoreTest.list(StoreTest.openAllCards());
        buy(list, 2, "Bakery Club");

        String question = awaitMessage(d -> shadowOf(d).getTitle().toString().equals(app.getString(R.string.MSG_SMS_CONFIRM_TITLE)));
        // The question carries the card's price, 49.
        assertEquals(app.getString(R.string.MSG_SMS_CONFIRM_MSG, "49"), question);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the posted work that sends the SMS.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("4210504", sms.getDestinationAddress());
        assertTrue(sms.getText().matches("7011\\d{6}"));
        // Until the server confirms payment, the button reads "Waiting".
        assertEquals("Waiting", text(list, 2));
        // the server keeps it waiting: a new store shows it so too
        assertEquals("Waiting", text(StoreTest.list(StoreTest.openAllCards()), 2));
    }

    /** Book Nook (row 3, THB 79) asks for its password in the "Subscribe to ...?" question. */
    @Test
    public void aPasswordProtectedCardIsJoinedWithItsPasswordOnly() {
        RecyclerView list = StoreTest.list(StoreTest.openAllCards());
        // A wrong password ends at an error dialog, so any dialog is accepted, and the button
        // still shows the price.
        assertEquals("Wrong password", joinBookNook(list, "open12", d -> true));
        assertEquals("THB 79", text(list, 3));
        // With the right password the flow moves on to the SMS payment question for 79.
        String question = joinBookNook(list, "open123",
                d -> shadowOf(d).getTitle().toString().equals(app.getString(R.string.MSG_SMS_CONFIRM_TITLE)));
        assertEquals(app.getString(R.string.MSG_SMS_CONFIRM_MSG, "79"), question);
    }

    private static String joinBookNook(RecyclerView list, String password, Function<AlertDialog, Boolean> answer) {
        button(list, 3).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) confirm.findViewById(R.id.input_forget)).setText(password);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return awaitMessage(answer);
    }

    @Test
    public void withoutTheServerJoiningSaysNetworkErrorAndChangesNothing() {
        RecyclerView list = StoreTest.list(StoreTest.openAllCards());
        // Stopped after the list loaded, so only the join request fails.
        TestApp.server.stop();
        buy(list, 1, "Tea House");
        assertEquals(app.getString(R.string.MSG_NETWORK_ERROR), awaitMessage(d -> true));
        // A failed join leaves the button unchanged.
        assertEquals(app.getString(R.string.card_info_button_buy), text(list, 1));
    }

    @Test
    public void openStoreOfAJoinedCardOpensItsHome() {
        StoreActivity store = StoreTest.openAllCards();
        // Row 0 is OL1, which the user has already joined, so its button opens the card.
        button(StoreTest.list(store), 0).performClick();
        Intent home = shadowOf(store).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("OL1", home.getStringExtra("card_id"));
        assertEquals(9, home.getIntExtra("tab_id", 0));
    }

    @Test
    public void buttonsFollowEachCardsState() {
        RecyclerView list = StoreTest.list(StoreTest.openAllCards());
        // Waiting for all 11 rows makes sure row 10 is bound.
        StoreTest.awaitRows(list, 11);
        assertEquals(Arrays.asList(app.getString(R.string.store_open), app.getString(R.string.card_info_button_buy), "THB 49"),
                Arrays.asList(text(list, 0), text(list, 1), text(list, 2)));
        // given at the shop only; no free places left
        assertEquals(app.getString(R.string.card_info_button_atstore), text(list, 4));
        // A shop-only card's button is disabled, and so is a full card's.
        assertFalse(button(list, 4).isEnabled());
        assertEquals("Full", text(list, 10));
        assertFalse(button(list, 10).isEnabled());
    }

    /** A private card's QR holds the app's link: the device opens it in the app, which joins the card. */
    @Test
    public void aPrivateCardQrLinkJoinsWithItsCode() {
        List<String> messages = Arrays.asList(privateCardLink("000000"), privateCardLink("123456"));
        assertEquals(Arrays.asList("Invalid code", "You have got Private Gym"), messages);
    }

    private String privateCardLink(String code) {
        // Only the last part of the link differs between the two calls: the code being tried.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("ldcd://PC:C5:0:0:" + code));
        // Resolving the link through the package manager proves the manifest sends it to
        // CouponActivity.
        assertEquals(CouponActivity.class.getName(),
                app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        link.setClassName(app, CouponActivity.class.getName());
        // The dialog shown before is kept, so the wait below returns only a newly shown one.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Robolectric.buildActivity(CouponActivity.class, link).setup();
        return awaitMessage(d -> d != before);
    }
}
