package com.synera.cards.client;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synera.cards.client.newhome.CouponList;
import com.synera.cards.client.newhome.PointList;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    private Context context;

    @Before
    public void setUp() {
        // The application context serves both the activities' intents and the CardRepository
        // calls.
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Looks only at the views already laid out as children, not at the whole adapter, and matches
     * by substring. For example, "Tune-up voucher 1" also matches rows reading voucher 10 or 11.
     */
    private static View rowWithText(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView detail = row.findViewById(R.id.item_feed_detail);
            if (detail != null && detail.getText().toString().contains(text)) return row;
        }
        return null;
    }

    /** Card home's coupon tab of the card: the coupon list it opens, laid out until a row shows the text. */
    private CouponList openCouponList(String cardId, String detail) {
        // With tab_id 3, card home does not show the coupons itself; it starts CouponList, as the
        // assertion below requires.
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class,
                new Intent(context, CardHomeActivity.class).putExtra("card_id", cardId).putExtra("tab_id", 3)).setup().get();
        // Peeking leaves the intent queued, so getNextStartedActivity on the next line still
        // returns it.
        AppTest.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent list = shadowOf(home).getNextStartedActivity();
        assertEquals(CouponList.class.getName(), list.getComponent().getClassName());
        CouponList coupons = Robolectric.buildActivity(CouponList.class, list).setup().get();
        AppTest.waitUntil(() -> {
            RecyclerView rows = coupons.findViewById(R.id.feedlist);
            if (rows == null) return false;
            // Measuring and laying out in a 1080x20000 area makes the rows real children that
            // rowWithText can see. This is repeated on each poll because the rows arrive
            // asynchronously.
            rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 1080, 20000);
            return rowWithText(rows, detail) != null;
        });
        return coupons;
    }

    private CouponActivity openCoupon(String detail) {
        // The default is user demo on card OL1.
        return openCoupon("demo", "OL1", detail);
    }

    private CouponActivity openCoupon(String user, String cardId, String detail) {
        // The password is the username followed by "1234", which is the scheme the test accounts
        // use here.
        AppTest.signIn(context, user, user + "1234");
        CouponList coupons = openCouponList(cardId, detail);
        // Tapping the row makes CouponList start CouponActivity, whose intent is then replayed to
        // build it.
        rowWithText(coupons.findViewById(R.id.feedlist), detail).performClick();
        Intent open = shadowOf(coupons).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), open.getComponent().getClassName());
        return Robolectric.buildActivity(CouponActivity.class, open).setup().get();
    }

    static void clickYes(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper is idled so the dialog's click handler and anything it posts run before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void couponListPagesInTheCardsCoupons() {
        AppTest.signIn(context, "demo", "demo1234");
        // Demo is subscribed to OL10 first, so its coupon tab exists for this user.
        new CardRepository(context, ServerUrls.clientJsonUrl).subscribeOnlineCard("OL10", "0", null);
        // Bike Repair has 11 coupons: the 11th comes on the second page, asked for when the 10th row shows.
        RecyclerView rows = openCouponList("OL10", "Tune-up voucher 11").findViewById(R.id.feedlist);
        // Eleven items means the second page was fetched, because the first page holds ten.
        assertEquals(11, rows.getAdapter().getItemCount());
        assertNotNull(rowWithText(rows, "Tune-up voucher 1"));
    }

    /** Presses "use", confirms, and returns the receipt dialog once the server's answer is shown. */
    private static AlertDialog useAndConfirm(CouponActivity coupon) {
        coupon.findViewById(R.id.item_feed_button_verify).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        clickYes(confirm);
        // The result dialog is the first one that is neither the confirm dialog nor the progress
        // dialog shown while the server answers.
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void useCouponCountsDownShowsTheReceiptAndTheUsage() {
        CouponActivity coupon = openCoupon("Free cookie");
        TextView available = coupon.findViewById(R.id.item_available_text);
        // The test waits for the coupon's details to load before using it, so that the count
        // starts from 2.
        AppTest.waitUntil(() -> "2".equals(available.getText().toString()));
        AlertDialog receipt = useAndConfirm(coupon);
        assertEquals(coupon.getString(R.string.activity_coupon_alert_use_coupon_successful_title),
                shadowOf(receipt).getTitle().toString());
        // One use takes the count from 2 to 1.
        assertEquals("1", available.getText().toString());
        ViewGroup usage = coupon.findViewById(R.id.list_usage_history);
        AppTest.waitUntil(() -> usage.getChildCount() == 1);
        TextView code = usage.getChildAt(0).findViewById(R.id.usage_date_code);
        // The receipt quotes the same code that the new usage-history row shows, which ties the
        // two together.
        assertTrue(shadowOf(receipt).getMessage().toString().contains(code.getText()));
    }

    @Test
    public void aCouponUsedUpOrExpiredCannotBeUsed() {
        CouponActivity coupon = openCoupon("Free cookie");
        TextView available = coupon.findViewById(R.id.item_available_text);
        AppTest.waitUntil(() -> "2".equals(available.getText().toString()));
        useAndConfirm(coupon);
        // A second use takes the count to 0, and its receipt is dismissed before the button is
        // checked.
        clickYes(useAndConfirm(coupon));
        Button use = coupon.findViewById(R.id.item_feed_button_verify);
        assertFalse(use.isEnabled());
        assertEquals(coupon.getString(R.string.activity_coupon_used), use.getText().toString());

        // openCoupon signs in again and opens another coupon through the same list path; the
        // expired state appears only after loading.
        CouponActivity ended = openCoupon("New year mug");
        Button useEnded = ended.findViewById(R.id.item_feed_button_verify);
        AppTest.waitUntil(() -> ended.getString(R.string.activity_coupon_expired).equals(useEnded.getText().toString()));
        assertFalse(useEnded.isEnabled());
    }

    @Test
    public void aCouponUsedUpElsewhereIsRefusedWithTheServersMessage() {
        CouponActivity coupon = openCoupon("Free cookie");
        TextView available = coupon.findViewById(R.id.item_available_text);
        AppTest.waitUntil(() -> "2".equals(available.getText().toString()));
        // A second CardRepository acts as another device. Using the same code twice there consumes
        // both remaining uses, so the screen still shows 2 while the server refuses, and the
        // server's message is shown unchanged.
        CardRepository otherDevice = new CardRepository(context, ServerUrls.clientJsonUrl);
        otherDevice.useCode("ldcd://UC:91:201:0:0", null);
        otherDevice.useCode("ldcd://UC:91:201:0:0", null);
        AlertDialog refused = useAndConfirm(coupon);
        assertEquals("This coupon has been used", shadowOf(refused).getMessage().toString());
    }

    @Test
    public void scannerUseAcceptsOnlyTheQrOfThisCoupon() {
        // Tea House coupons are used by scanning the shop's QR (use_coupon_no_qr); alice holds it in multi-card mode.
        context.getSharedPreferences("debugconfig", Context.MODE_PRIVATE).edit().putBoolean("debugisshop", false).commit();
        CouponActivity coupon = openCoupon("alice", "OL2", "Second cup half price");
        AppTest.waitUntil(() -> "3".equals(((TextView) coupon.findViewById(R.id.item_available_text)).getText().toString()));
        while (shadowOf(coupon).getNextStartedActivityForResult() != null) ; // the screens opened so far
        coupon.findViewById(R.id.item_feed_button_verify).performClick();
        Intent scan = shadowOf(coupon).getNextStartedActivityForResult().intent;
        assertEquals(QrScannerActivity.class.getName(), scan.getComponent().getClassName());

        shadowOf(coupon).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ldcd://ybatqbpneq:UC:9002:201:0:0"));
        // The two scan results differ in one number only. The first is refused with a toast and
        // opens no dialog; the second leads to the confirm dialog.
        assertEquals(coupon.getString(R.string.activity_coupon_alert_incorrect_coupon), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        shadowOf(coupon).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", "ldcd://ybatqbpneq:UC:9002:211:0:0"));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        clickYes(confirm);
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The scanned use takes this coupon from 3 to 2.
        assertEquals("2", ((TextView) coupon.findViewById(R.id.item_available_text)).getText().toString());
    }

    private CouponActivity openLink(String link) {
        // The link arrives as a VIEW intent, the way the system delivers one.
        return Robolectric.buildActivity(CouponActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get();
    }

    @Test
    public void deepLinksLiMcUdOpenTheirScreens() {
        // While signed out, a UC link only leads to WelcomeActivity.
        Intent welcome = shadowOf(openLink("ldcd://ybatqbpneq:UC:9001:201:0:0")).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());

        Intent login = shadowOf(openLink("ldcd://LI:alice")).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The part after LI: becomes the login screen's username extra.
        assertEquals("alice", login.getStringExtra(LoginActivity.usernameExtra));

        AppTest.signIn(context, "demo", "demo1234");
        Intent card = shadowOf(openLink("ldcd://MC:9001")).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), card.getComponent().getClassName());
        // As asserted, MC:9001 resolves to card OL1 and opens it on tab 9.
        assertEquals("OL1", card.getStringExtra("card_id"));
        assertEquals(9, card.getIntExtra("tab_id", 0));

        Intent credits = shadowOf(openLink("ldcd://UD:9001:CD1")).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credits.getComponent().getClassName());
        assertEquals("OL1", credits.getStringExtra("cardid"));
        // The UD link's card resolves to OL1 and its last part is passed on unchanged as cdid.
        assertEquals("CD1", credits.getStringExtra("cdid"));
    }

    @Test
    public void deepLinkUcUsesTheCoupon() {
        AppTest.signIn(context, "demo", "demo1234");
        // Cards are synced first, so the linked coupon's card is known locally.
        AppTest.syncCards(context);
        CouponActivity coupon = openLink("ldcd://ybatqbpneq:UC:9001:201:0:0");
        // The link alone raises the confirm dialog, without pressing use.
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        clickYes(confirm);
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        assertEquals(coupon.getString(R.string.activity_coupon_alert_use_coupon_successful_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("1", ((TextView) coupon.findViewById(R.id.item_available_text)).getText().toString());
    }

    @Test
    public void aCouponDeclinedFromItsLinkIsNotAskedAgain() {
        AppTest.signIn(context, "demo", "demo1234");
        AppTest.syncCards(context);
        openLink("ldcd://ybatqbpneq:UC:9001:201:0:0");
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The coupon's usage history, asked for once the coupon shows, has come.
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        AppTest.waitUntil(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // The resource holds markup, so it is rendered the way the dialog shows it. String.valueOf
        // lets dialogs with no message compare as unequal instead of throwing.
        String ask = Html.fromHtml(context.getString(R.string.activity_coupon_alert_confirm_using_coupon)).toString();
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
                && ask.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))).count());
    }

    @Test
    public void aDeepLinkedCouponRecreatedBeforeItLoadsStillLoads() {
        AppTest.signIn(context, "demo", "demo1234");
        CouponActivity coupon = Robolectric.buildActivity(CouponActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("ldcd://ybatqbpneq:UC:9001:201:0:0"))).setup().recreate().get();
        AppTest.waitUntil(() -> "2".equals(((TextView) coupon.findViewById(R.id.item_available_text)).getText().toString()));
    }

    @Test
    public void aDeepLinkWithTooFewPartsIsTakenAsAnEmptyOne() {
        AppTest.signIn(context, "demo", "demo1234");
        Intent empty = shadowOf(openLink("ldcd://x")).getNextStartedActivity();
        Intent tooShort = shadowOf(openLink("ldcd://ybatqbpneq:UC:9001")).getNextStartedActivity();
        // A UC link cut short after its card part must lead to the same screen as a link with
        // almost no parts.
        assertEquals(empty.getComponent(), tooShort.getComponent());
    }

    @Test
    public void deepLinkTkAddsTicketPoints() {
        AppTest.signIn(context, "demo", "demo1234");
        CouponActivity link = openLink("ldcd://TK:PT1001");
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog added = ShadowAlertDialog.getLatestAlertDialog();
        // The added-points message must mention 10.
        assertTrue(shadowOf(added).getMessage().toString().contains("10"));
        clickYes(added);
        // Confirming opens PointList for card OL1.
        Intent points = shadowOf(link).getNextStartedActivity();
        assertEquals(PointList.class.getName(), points.getComponent().getClassName());
        assertEquals("OL1", points.getStringExtra("card_id"));
    }

    @Test
    public void deepLinkPcSubscribesThePrivateCard() {
        AppTest.signIn(context, "demo", "demo1234");
        CouponActivity link = openLink("ldcd://PC:9005:0:0:123456");
        AppTest.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        clickYes(ShadowAlertDialog.getLatestAlertDialog());
        // Confirming subscribes the private card and opens card home on OL5.
        Intent card = shadowOf(link).getNextStartedActivity();
        assertEquals(CardHomeActivity.class.getName(), card.getComponent().getClassName());
        assertEquals("OL5", card.getStringExtra("card_id"));
    }
}
