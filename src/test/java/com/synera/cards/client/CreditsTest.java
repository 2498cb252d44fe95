/*
 * Robolectric tests of the credits flow, run against the test server's demo account and card OL1.
 * Each test signs in and opens card home on tab 5, which starts CreditList by itself. The test
 * waits for CreditList's single credit row and clicks it to open CreditsActivity. From there the
 * tests check the history list, the buy menu's price list, going back, and the LINE Pay launch or
 * install dialog. One test instead checks that CreditList reloads after an empty load. The helpers
 * laidOut and startedForResult are static so other tests can reuse them.
 */
package com.synera.cards.client;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.appcompat.app.AlertDialog;

import com.synera.cards.client.newhome.CreditList;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreditsTest {

    /** The RecyclerView laid out tall enough to hold all its rows, once it has count of them. */
    static RecyclerView laidOut(View root, int id, int count) {
        // waitUntil polls this lambda, and each pass looks the list up again because the
        // container's content can be swapped. A pass fails until the adapter holds exactly count
        // items.
        AppTest.waitUntil(() -> {
            RecyclerView list = root.findViewById(id);
            if (list == null || list.getAdapter() == null || list.getAdapter().getItemCount() != count) return false;
            // An exact 1080 by 20000 measure makes the RecyclerView bind every row instead of only
            // the rows that fit a screen. Checking getChildCount then confirms that all rows
            // exist, for example three children when count is 3.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 20000);
            return list.getChildCount() == count;
        });
        return root.findViewById(id);
    }

    static String text(View row, int id) {
        // The view with this id must be a TextView, or the cast throws ClassCastException.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Card home's credits tab, its one credit opened: the credit's own screen. */
    private CreditsActivity openCredit(Context context) {
        AppTest.signIn(context, "demo", "demo1234");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, new Intent(context, CardHomeActivity.class)
                .putExtra("card_id", "OL1").putExtra("tab_id", 5)).setup().get();
        // With tab_id 5, CardHomeActivity starts the next screen asynchronously, so the test waits
        // until an intent is queued before taking it.
        AppTest.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CreditList.class.getName(), open.getComponent().getClassName());
        CreditList list = Robolectric.buildActivity(CreditList.class, open).setup().get();
        // Exactly one credit row is expected for OL1, and the first child is that credit.
        RecyclerView credits = laidOut(list.findViewById(R.id.container), R.id.listview, 1);
        View row = credits.getChildAt(0);
        assertEquals("Coffee Credit", text(row, R.id.title));
        assertEquals("250", text(row, R.id.point));
        // The click starts CreditsActivity synchronously, so the next started intent can be read
        // without waiting.
        row.performClick();
        Intent credit = shadowOf(list).getNextStartedActivity();
        assertEquals(CreditsActivity.class.getName(), credit.getComponent().getClassName());
        return Robolectric.buildActivity(CreditsActivity.class, credit).setup().get();
    }

    @Test
    public void creditListOpensHistoryAndPrices() {
        CreditsActivity credit = openCredit(RuntimeEnvironment.getApplication());
        // The history has three rows: the balance row followed by two entries.
        RecyclerView history = laidOut(credit.findViewById(R.id.credits_container), R.id.listview, 3);
        assertEquals("250", text(history.getChildAt(0), R.id.point));
        assertEquals("Latte and muffin", text(history.getChildAt(1), R.id.title));
        assertEquals("Top up", text(history.getChildAt(2), R.id.title));

        // The buy menu item replaces the history with the price list. AppTest.top returns the
        // container that the list is then looked up in.
        shadowOf(credit).clickMenuItem(R.id.credits_buy);
        RecyclerView prices = laidOut(AppTest.top(credit, R.id.credits_container), R.id.listview, 2);
        assertEquals("Top up 100", text(prices.getChildAt(0), R.id.name));
        assertEquals("Top up 500 (+50 bonus)", text(prices.getChildAt(1), R.id.name));

        // Back: the history as it was, and its buy item
        credit.getOnBackPressedDispatcher().onBackPressed();
        // Idling the main looper lets the back press pop the price list before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        // Comparing with the earlier reference checks that the very same RecyclerView instance
        // returns, not a rebuilt one.
        assertEquals(history, laidOut(AppTest.top(credit, R.id.credits_container), R.id.listview, 3));
        assertEquals("Latte and muffin", text(history.getChildAt(1), R.id.title));
        // isShown is true only if the view and all of its ancestors are visible.
        assertTrue(credit.findViewById(R.id.credits_buy).isShown());
    }

    @Test
    public void buyWithLinePayOpensTheLineAppAndStaysUnpaid() {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo line = new PackageInfo();
        line.packageName = "jp.naver.line.android";
        line.versionCode = 230;
        // Registering this package makes the app find LINE installed, so paying goes to LINE
        // instead of the install prompt.
        shadowOf(context.getPackageManager()).installPackage(line);
        CreditsActivity credit = openCredit(context);
        laidOut(credit.findViewById(R.id.credits_container), R.id.listview, 3);
        shadowOf(credit).clickMenuItem(R.id.credits_buy);
        RecyclerView prices = laidOut(AppTest.top(credit, R.id.credits_container), R.id.listview, 2);
        prices.getChildAt(0).performClick();
        // 3123 is the request code that both the LINE launch and the store launch use.
        Intent pay = startedForResult(credit, 3123);
        assertEquals(Intent.ACTION_VIEW, pay.getAction());
        assertTrue(pay.getDataString().startsWith("line://pay/payment/"));
        // markPaid returns true here, which shows the order was still unpaid after LINE was
        // launched.
        assertTrue(TestApp.server.markPaid("demo", "OL1")); // the order was still waiting for payment
    }

    @Test
    public void buyWithoutTheLineAppOffersToInstallIt() {
        CreditsActivity credit = openCredit(RuntimeEnvironment.getApplication());
        laidOut(credit.findViewById(R.id.credits_container), R.id.listview, 3);
        shadowOf(credit).clickMenuItem(R.id.credits_buy);
        laidOut(AppTest.top(credit, R.id.credits_container), R.id.listview, 2).getChildAt(0).performClick();
        // Without the LINE package installed, tapping a price shows an AlertDialog instead of
        // starting an intent.
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(credit.getString(R.string.linepay_confirm),
                ((TextView) install.findViewById(android.R.id.message)).getText().toString());
        install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button starts the store page for LINE with the same request code.
        assertEquals("market://details?id=jp.naver.line.android", startedForResult(credit, 3123).getDataString());
    }

    @Test
    public void creditsLoadedAfterAnEmptyLoadHideTheEmptyView() {
        Context context = RuntimeEnvironment.getApplication();
        // The test reaches into the server's tables by reflection to remove OL1's only credit. It
        // changes the list only while holding state's monitor.
        Object state = ReflectionHelpers.getField(TestApp.server, "state");
        List<Object> credits = ReflectionHelpers.<Map<String, List<Object>>>getField(state, "tables").get("credits");
        Object coffee;
        synchronized (state) {
            coffee = credits.remove(0); // the server has no credit for OL1 yet
        }
        AppTest.signIn(context, "demo", "demo1234");
        CardHomeActivity home = Robolectric.buildActivity(CardHomeActivity.class, new Intent(context, CardHomeActivity.class)
                .putExtra("card_id", "OL1").putExtra("tab_id", 5)).setup().get();
        AppTest.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        ActivityController<CreditList> list = Robolectric.buildActivity(CreditList.class, shadowOf(home).getNextStartedActivity()).setup();
        View page = list.get().findViewById(R.id.container);
        // With no credits, CreditList shows its feed_empty view.
        AppTest.waitUntil(() -> page.findViewById(R.id.feed_empty).isShown());

        synchronized (state) {
            credits.add(coffee);
        }
        list.pause().resume(); // back on the screen: it reloads
        laidOut(page, R.id.listview, 1);
        // After the reload brings one row back, the empty view must be GONE, not merely hidden
        // under the list.
        assertEquals(View.GONE, page.findViewById(R.id.feed_empty).getVisibility());
    }

    /** The intent the activity (or one of its fragments) starts with the request code, once started. */
    static Intent startedForResult(Activity activity, int requestCode) {
        // Intents with other request codes are taken off the queue until a match or an empty queue
        // is reached.
        AppTest.waitUntil(() -> {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null
                    && (next.requestCode & 0xffff) != requestCode) {
                shadowOf(activity).getNextStartedActivityForResult();
            }
            return next != null;
        });
        // This call removes the matching entry, so a second call waits for a new launch.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }
}
