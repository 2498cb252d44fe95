/*
 * Tests of card OL1's points screen for the demo account cover the balance and history filter,
 * earning points from a ticket QR, and spending them from a use QR or a typed product code. They
 * also cover refused codes, the ID-and-card dialog, and answering a server push that asks to
 * confirm a use. Every path reaches CardPointFragment the same way: CardHomeActivity starts
 * PointList, and the helpers build that activity and wait until the fragment tagged "mytags"
 * reports loaded. A new dialog is recognised by waiting for a latest dialog that differs from the
 * previous one. The balance starts at 120, and later assertions depend on what earlier steps in
 * the same test changed.
 */
package com.synera.cards.client.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.synera.cards.client.AppTest;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.QrScannerActivity;
import com.synera.cards.client.TestApp;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.services.FcmListenerService;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PointsTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AppTest.signIn(context, "demo", "demo1234");
    }

    /** CardHomeActivity of OL1 started with the given extras: the point list it opens, once loaded. */
    private CardPointFragment openPoints(Intent extras) {
        // The given Intent is retargeted to CardHomeActivity and gets OL1 as its card, so callers
        // pass only further extras such as tab_id.
        return openPoints(Robolectric.buildActivity(CardHomeActivity.class,
                extras.setClass(context, CardHomeActivity.class).putExtra("card_id", "OL1")).setup().get());
    }

    private CardPointFragment openPoints(CardHomeActivity home) {
        // The home screen shows no points itself; it starts PointList, and that start can come
        // after asynchronous loading, hence the wait before the intent is taken.
        AppTest.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(PointList.class.getName(), list.getComponent().getClassName());
        PointList points = Robolectric.buildActivity(PointList.class, list).setup().get();
        // Both conditions are needed: the fragment must exist and its loaded flag must be set, so
        // the balance and history asserted on are the fetched ones.
        AppTest.waitUntil(() -> points.getSupportFragmentManager().findFragmentByTag("mytags") != null
                && ((CardPointFragment) points.getSupportFragmentManager().findFragmentByTag("mytags")).loaded);
        return (CardPointFragment) points.getSupportFragmentManager().findFragmentByTag("mytags");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns 0 while no adapter is set, so a wait on a row count keeps polling instead of
     * throwing.
     */
    private static int historyRows(CardPointFragment fragment) {
        RecyclerView.Adapter adapter = fragment.historyList.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    @Test
    public void pointListShowsBalanceAndFilteredHistory() {
        CardPointFragment points = openPoints(new Intent().putExtra("tab_id", 4));
        View view = points.getView();
        assertEquals("120", text(view, R.id.point_point));
        assertEquals(3, historyRows(points));

        // With the use filter there is one row and the field shows the total used, -20, under the
        // used-points label; with the add filter there are two rows totalling +140, consistent
        // with 140 − 20 = 120.
        points.filterMenu.getMenu().performIdentifierAction(R.id.filter_use, 0);
        AppTest.waitUntil(() -> historyRows(points) == 1);
        assertEquals("-20", text(view, R.id.point_point));
        assertEquals(points.getString(R.string.used_point_label), text(view, R.id.point_label));

        points.filterMenu.getMenu().performIdentifierAction(R.id.filter_add, 0);
        AppTest.waitUntil(() -> historyRows(points) == 2);
        assertEquals("+140", text(view, R.id.point_point));
    }

    /**
     * Robolectric keeps the latest dialog after it closes, so a new one is recognised only by
     * differing from before; passing null accepts any dialog.
     */
    private static AlertDialog latestDialogAfter(AlertDialog before) {
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling runs the work the click posted to the main looper, such as showing the next
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the card home's QR scanner hands back: the points of OL1 opened for the scanned UP code. */
    private CardPointFragment scanUseQr(String code) {
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class,
                new Intent(context, CardHomeActivity.class).putExtra("card_id", "OL1")).setup().get();
        // The code arrives the way the scanner returns it, in "result" with request code 13320;
        // the home then starts PointList, which openPoints(home) follows.
        home.onActivityResult(13320, Activity.RESULT_OK, new Intent().putExtra("result", code));
        return openPoints(home);
    }

    @Test
    public void getPointsByTicketQr() {
        CardPointFragment points = openPointsToScan();
        AlertDialog added = scan(points, R.id.point_get_buttonn, "TK:PT1001");
        // Ticket PT1001 adds 10 points: the message mentions 10 and the balance goes from 120 to
        // 130.
        assertTrue(shadowOf(added).getMessage().toString().contains("10"));
        AppTest.waitUntil(() -> "130".equals(text(points.getView(), R.id.point_point)));
    }

    @Test
    public void usePointsForAProductFromUpQr() {
        // This code costs 30 points for Muffin: first a confirmation naming it, then after yes a
        // success slip, and the balance ends at 120 − 30 = 90.
        CardPointFragment points = scanUseQr("ldcd://UP:9001:T100:30:Muffin");
        AlertDialog confirm = latestDialogAfter(null);
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Muffin"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog slip = latestDialogAfter(confirm);
        assertEquals(points.getString(R.string.activity_coupon_alert_use_point_successful_title), shadowOf(slip).getTitle().toString());
        AppTest.waitUntil(() -> "90".equals(text(points.getView(), R.id.point_point)));
    }

    /**
     * Code 312 asks for an ID number and card digits. The ID field's mask is set in the layout and
     * read through WidgetStyleable's fixed attribute number, which this build's aapt can't give
     * (README, "Notes"), so here the ID is always refused and nothing is used.
     */
    @Test
    public void code312AsksForThaiIdAndCard() {
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // used by touch, so buttons take no focus
        // A use code for Cinema at 60 points; after it is confirmed, the next dialog is the add-in
        // form with the ID and card fields.
        CardPointFragment points = scanUseQr("ldcd://UP:9001:R3:60:Cinema");
        AlertDialog confirm = latestDialogAfter(null);
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog addin = latestDialogAfter(confirm);
        points.thaiIdInput.setText("1234567890123");
        // A refused ID leaves the dialog open with an error on the field, so isShowing stays true.
        click(addin, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Invalid input", points.thaiIdInput.getError().toString());
        assertTrue(addin.isShowing());
        // Pasted past the length of the rightmost card field: no field to its right takes the rest.
        TextView last = addin.findViewById(R.id.credit_third);
        // The field keeps 1234 of the six digits, and the last two are dropped.
        last.setText("123456");
        assertEquals("1234", last.getText().toString());
    }

    /**
     * A shop's request to use 30 of the user's points, as the server pushes it (use_point_confirm):
     * the points screen the push opens, asking. Returns the transaction id.
     */
    private String pushUseConfirmation() {
        // Creates the pending use on the server through the repository, so a real transaction id
        // exists for the push to refer to.
        String tid = new CardRepository(context, ServerUrls.clientJsonUrl).usePointProduct("T100", "OL1", null, null).getString("id");
        // Feeds the service a push shaped as FCM delivers it, with the command and its fields in
        // the data map.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(new RemoteMessage.Builder("to")
                .addData("command", "use_point_confirm").addData("id", "OL1").addData("tid", tid)
                .addData("point", "30").addData("remark", "Muffin").build());
        // The screen the service started is read from the application's shadow; openPoints reuses
        // that intent's extras for CardHomeActivity on OL1 and follows it on to PointList.
        openPoints(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return tid;
    }

    @Test
    public void useConfirmationPushAnswersTheServer() {
        String tid = pushUseConfirmation();
        AlertDialog confirm = latestDialogAfter(null);
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Muffin"));
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        // The server records the answer for the transaction: "1" after yes, and "-1" after no in
        // the refusal test below.
        AppTest.waitUntil(() -> "1".equals(TestApp.server.pointUseStatus("demo", tid)));
    }

    /** Presses the button, answers the scanner it opens with the code, and returns the dialog then shown. */
    private static AlertDialog scan(CardPointFragment points, int button, String code) {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        points.getView().findViewById(button).performClick();
        // getNextStartedActivityForResult removes the request it returns, so each scan consumes
        // exactly one scanner start.
        Intent scanner = shadowOf(points.getActivity()).getNextStartedActivityForResult().intent;
        assertEquals(QrScannerActivity.class.getName(), scanner.getComponent().getClassName());
        // receiveResult delivers the result to the activity, which routes it to the fragment that
        // asked for it.
        shadowOf(points.getActivity()).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result", code));
        return latestDialogAfter(before);
    }

    /** The points tab with the camera allowed, so its buttons open the QR scanner. */
    private CardPointFragment openPointsToScan() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CardPointFragment points = openPoints(new Intent().putExtra("tab_id", 4));
        while (shadowOf(points.getActivity()).getNextStartedActivityForResult() != null) ; // the screens opened so far
        return points;
    }

    @Test
    public void scannedCodesThatCannotBeUsedAreRefused() {
        CardPointFragment points = openPointsToScan();
        assertEquals(points.getString(R.string.not_enough_point),
                shadowOf(scan(points, R.id.point_use_buttonn, "ldcd://UP:9001:T100:500:Muffin")).getMessage().toString());
        assertEquals("Wrong Card", shadowOf(scan(points, R.id.point_use_buttonn, "ldcd://UP:9002:T200:5:Tea")).getMessage().toString());
        assertEquals("Wrong QR", shadowOf(scan(points, R.id.point_use_buttonn, "https://example.com")).getMessage().toString());

        // PT1002 is accepted the first time and refused the second time; the final 145 is 120 plus
        // the 25 it added once, so the second scan added nothing.
        scan(points, R.id.point_get_buttonn, "TK:PT1002");
        assertEquals("This ticket has already been used",
                shadowOf(scan(points, R.id.point_get_buttonn, "TK:PT1002")).getMessage().toString());
        AppTest.waitUntil(() -> "145".equals(text(points.getView(), R.id.point_point)));
    }

    @Test
    public void useQrScannedWithTheHistoryFilteredIsCheckedAgainstTheBalance() {
        CardPointFragment points = openPointsToScan();
        points.filterMenu.getMenu().performIdentifierAction(R.id.filter_use, 0);
        // With the use filter the field shows -20, yet the 30-point code still gets a
        // confirmation, so the check uses the real balance of 120 rather than the number on
        // screen.
        AppTest.waitUntil(() -> "-20".equals(text(points.getView(), R.id.point_point)));
        AlertDialog confirm = scan(points, R.id.point_use_buttonn, "ldcd://UP:9001:T100:30:Muffin");
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Muffin"));
    }

    @Test
    public void aProductCodeTypedInTheScannerIsUsedOnThisCard() {
        CardPointFragment points = openPointsToScan();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        points.getView().findViewById(R.id.point_use_buttonn).performClick();
        Intent scanner = shadowOf(points.getActivity()).getNextStartedActivityForResult().intent;
        shadowOf(points.getActivity()).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("result", "").putExtra("code", "T100"));
        AlertDialog confirm = latestDialogAfter(before);
        assertEquals(points.getString(R.string.confirm_use_point_alert, -1, "Code"), shadowOf(confirm).getMessage().toString());
        click(confirm, DialogInterface.BUTTON_POSITIVE);
        AppTest.waitUntil(() -> "90".equals(text(points.getView(), R.id.point_point)));
    }

    @Test
    public void useConfirmationPushAnsweredNoIsSentAsRefused() {
        String tid = pushUseConfirmation();
        click(latestDialogAfter(null), DialogInterface.BUTTON_NEGATIVE);
        AppTest.waitUntil(() -> "-1".equals(TestApp.server.pointUseStatus("demo", tid)));
    }
}
