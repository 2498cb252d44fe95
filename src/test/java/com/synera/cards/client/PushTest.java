/*
 * Robolectric tests for the app's handling of FCM data messages. push() delivers a message
 * straight to FcmListenerService.onMessageReceived. The tests then read the outcome through
 * shown() and opens() for the notification and the screen it opens, broadcasts() for broadcast
 * actions sent after a recorded count, and online() and coupon() for CardProvider rows. Tests that
 * wait on a single notification cancel earlier ones first. Further tests cover token registration
 * with a shadowed FirebaseInstanceId, and the launcher badge being cleared when WelcomeActivity
 * starts with no account.
 */
package com.synera.cards.client;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.preference.PreferenceManager;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.synera.cards.client.newhome.CouponList;
import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.newhome.PointList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.services.FcmListenerService;
import com.synera.cards.client.services.GcmRegisterService;
import com.synera.cards.client.services.IDListenerService;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static com.synera.cards.client.CardHomeTest.app;
import static com.synera.cards.client.CardHomeTest.idle;
import static com.synera.cards.client.CardHomeTest.other;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /** The FCM instance id token, which only Google's servers hand out. */
    @Implements(FirebaseInstanceId.class)
    public static class ShadowInstanceId {
        @Implementation
        protected String getToken() {
            return "fcm-token-1";
        }
    }

    static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message to the app's messaging service as FCM does. */
    static void push(String... data) {
        RemoteMessage.Builder message = new RemoteMessage.Builder("to");
        // Arguments are read as key/value pairs, e.g. ("command", "news", "msg", "Hi") adds
        // command=news and msg=Hi; an odd count runs past the array's end.
        for (int i = 0; i < data.length; i += 2) message.addData(data[i], data[i + 1]);
        // A fresh service is set up for every push, and onMessageReceived runs on the test thread.
        Robolectric.setupService(FcmListenerService.class).onMessageReceived(message.build());
        // Runs the main-thread work the message handler posted, so callers can check results right
        // away.
        idle();
    }

    /** The one notification the last push showed (card notifications wait for the card icon). */
    static Notification shown() {
        // Waits for exactly one notification, which is why callers cancel all earlier ones before
        // pushing.
        AppTest.waitUntil(() -> shadowOf(notifications()).getAllNotifications().size() == 1);
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    static Intent opens(Notification n) {
        // The PendingIntent may carry a stack of intents; the last one is the screen shown on top,
        // the earlier ones its back stack.
        Intent[] intents = shadowOf(n.contentIntent).getSavedIntents();
        return intents[intents.length - 1];
    }

    /**
     * Returns the actions of broadcasts from index from onward; with 3 sent before a push and 4
     * after, broadcasts(3) lists the one new action.
     */
    static List<String> broadcasts(int from) {
        List<String> actions = new ArrayList<>();
        List<Intent> sent = shadowOf(app()).getBroadcastIntents();
        for (Intent i : sent.subList(from, sent.size())) actions.add(i.getAction());
        return actions;
    }

    static String online(String cardId, String column) {
        Cursor c = app().getContentResolver().query(CardProvider.cardsOnlineUri, new String[]{column}, "_id like ?", new String[]{cardId}, null);
        // Null when no online card row matches the id.
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        return value;
    }

    @Test
    public void cardPushesNotifyOpenTheirTabAndBroadcast() {
        CardHomeTest.start();
        // Each row holds the command, the tab the notification must open, and the one broadcast
        // expected, or null for none; e.g. {"credits", "5", "updatecredit"}.
        String[][] pushes = {
                {"alert", "9", null}, {"level", "9", null}, {"credits", "5", "updatecredit"},
                {"got_point", "4", "updatepoint"}, {"point", "4", "updatepoint"}, {"used_point", "4", "updatepoint"},
                {"feed", "1", "updatecoupon"}};
        for (String[] p : pushes) {
            notifications().cancelAll();
            // Counts broadcasts before this push so only its own are compared.
            int sent = shadowOf(app()).getBroadcastIntents().size();
            push("command", p[0], "id", "OL1", "msg", "News for " + p[0]);
            Notification n = shown();
            assertEquals("Coffee Corner", n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals("News for " + p[0], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = opens(n);
            assertEquals(CardHomeActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("OL1", open.getStringExtra("card_id"));
            assertEquals(Integer.parseInt(p[1]), open.getIntExtra("tab_id", -1));
            // A null expectation means no broadcast at all, not merely a different one.
            assertEquals(p[2] == null ? new ArrayList<String>() : List.of(p[2]), broadcasts(sent));
        }
        // The feed push leaves OL1 with unread feeds counted in the cards table.
        Cursor c = app().getContentResolver().query(CardProvider.cardsUri, new String[]{"unread_feeds"}, "card_id like ?", new String[]{"OL1"}, null);
        c.moveToFirst();
        assertTrue(c.getInt(0) > 0);
        c.close();
    }

    @Test
    public void pushesForAnotherOrAMutedCardShowNoNotification() {
        CardHomeTest.start();
        // single-card mode shows only the app's own card
        push("command", "alert", "id", "OL2", "msg", "Tea time");
        ContentValues muted = new ContentValues();
        // A noti value of 0 mutes notifications for OL1.
        muted.put("noti", 0);
        app().getContentResolver().update(CardProvider.cardsUri, muted, "card_id like ?", new String[]{"OL1"});
        int sent = shadowOf(app()).getBroadcastIntents().size();
        push("command", "credits", "id", "OL1", "msg", "Credit added");
        AppTest.waitUntil(() -> true);
        // Neither the push for the other card nor the one for the muted card produced a
        // notification.
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
        // the screens still refresh
        assertEquals(List.of("updatecredit"), broadcasts(sent));
    }

    @Test
    public void helpdeskPushFetchesTheReplyIntoTheOpenHelpdesk() throws Exception {
        CardHomeTest.start();
        HelpdeskList list = HelpdeskTest.helpdesk(new Intent(app(), HelpdeskList.class));
        // The message is posted through a separate request, so the open list gets it only by
        // fetching after the push.
        other("api/helpdesk/postmsg?card_id=OL1&msg=Sent+from+my+tablet");
        push("command", "helpdesk", "id", "OL1", "msg", "New message");
        AppTest.waitUntil(() -> HelpdeskTest.messages(list).contains("Sent from my tablet"));
        Intent open = opens(shown());
        assertEquals(HelpdeskList.class.getName(), open.getComponent().getClassName());
        assertEquals("OL1", open.getStringExtra("card_id"));
    }

    @Test
    public void pointUseIsConfirmedOnThePointScreenAndCancelled() throws Exception {
        CardHomeActivity home = CardHomeTest.home(CardHomeTest.start());
        // Confirming a point use finishes the current home screen and asks for CardHomeActivity
        // again.
        push("command", "use_point_confirm", "id", "OL1", "point", "20", "remark", "Free espresso", "tid", "T77");
        assertTrue(home.isFinishing());
        Intent confirm = shadowOf(app()).getNextStartedActivity();
        // The restarted home screen opens tab 4, the points tab.
        assertEquals(4, confirm.getIntExtra("tab_id", -1));
        CardHomeActivity again = Robolectric.buildActivity(CardHomeActivity.class, confirm).setup().get();
        PointList points = CardHomeTest.open(shadowOf(again).getNextStartedActivity());
        AppTest.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is built from the point count and remark sent in the push.
        assertEquals(points.getString(R.string.confirm_use_point_alert, 20, "Free espresso"),
                shadowOf((AlertDialog) dialog).getMessage().toString());

        // A cancel with the same tid T77 closes the pending confirmation dialog.
        push("command", "use_point_cancel", "tid", "T77");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pointUseCancelWithNoUseAskedIsIgnored() throws Exception {
        CardHomeActivity home = CardHomeTest.home(CardHomeTest.start().putExtra("tab_id", 4));
        AppTest.waitUntil(() -> shadowOf(home).peekNextStartedActivity() != null);
        PointList points = CardHomeTest.open(shadowOf(home).getNextStartedActivity());
        // Waits for the "mytags" fragment so the point list is fully up before the cancel arrives.
        AppTest.waitUntil(() -> points.getSupportFragmentManager().findFragmentByTag("mytags") != null);
        push("command", "use_point_cancel", "tid", "T77");
        // A cancel with no pending confirmation leaves the point list open.
        assertFalse(points.isFinishing());
    }

    @Test
    public void paymentPushesSubscribeOrFailTheCard() throws Exception {
        CardHomeTest.start();
        other("clientjson/v2_subscribe_online_card?card_id=OL3");
        TestApp.server.markPaid("demo", "OL3");
        int sent = shadowOf(app()).getBroadcastIntents().size();
        // Here the push "id" is "3" while the card is OL3; the card is expected to be marked
        // subscribed and the notification to open OL3.
        push("command", "subscribecard", "id", "3", "status", "OK", "msg", "Paid", "code", "C1");
        assertEquals("Y", online("OL3", "subscribed"));
        // A successful payment sends progress_demiss first, then sms_success.
        assertEquals(List.of("progress_demiss", "sms_success"), broadcasts(sent));
        Notification paid = shown();
        assertTrue(paid.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("Bakery Club"));
        assertEquals("OL3", opens(paid).getStringExtra(InformationActivity.cardIdKey));

        // Each row holds the command, an extra key and value, and the second broadcast expected:
        // status NO sends sms_fail, while ignoresubscribe sends only progress_demiss.
        String[][] failures = {{"subscribecard", "status", "NO", "sms_fail"}, {"ignoresubscribe", "x", "", null}};
        for (String[] f : failures) {
            notifications().cancelAll();
            sent = shadowOf(app()).getBroadcastIntents().size();
            push("command", f[0], "id", "4", f[1], f[2], "msg", "Not paid", "code", "C2");
            // Both failure cases show the same "payment: 4 Failed" text and open MycardsActivity.
            assertEquals("payment: 4 Failed", shown().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(MycardsActivity.class.getName(), opens(shown()).getComponent().getClassName());
            assertEquals(f[3] == null ? List.of("progress_demiss") : List.of("progress_demiss", f[3]), broadcasts(sent));
        }
    }

    @Test
    public void merchantSubscriptionSyncsTheCardIn() throws Exception {
        CardHomeTest.start();
        // The first account is taken as the signed-in user's account for the sync checks.
        Account account = AccountManager.get(app()).getAccounts()[0];
        other("clientjson/v2_subscribe_online_card?card_id=OL2");
        push("command", "subscribe_by_merchant", "id", "OL2");
        String authority = app().getString(R.string.account_authority);
        // The push only requests a sync; the card row appears only once the sync runs below.
        assertTrue(ShadowContentResolver.getStatus(account, authority).syncRequests > 0);
        // the system's sync manager then runs the app's sync adapter
        AppTest.runSync(app(), account);
        Cursor mine = app().getContentResolver().query(CardProvider.cardsUri, new String[]{"name"}, "card_id like ?", new String[]{"OL2"}, null);
        assertTrue(mine.moveToFirst());
        assertEquals("Tea House", mine.getString(0));
        mine.close();
    }

    @Test
    public void usedCouponPushMarksTheCouponAndShowsItsUsage() {
        CardHomeTest.start();
        // the coupons were seen on the coupon list, which the user has left
        ActivityController<CouponList> coupons = Robolectric.buildActivity(
                CouponList.class, new Intent(app(), CouponList.class).putExtra("card_id", "OL1")).setup();
        // Waits until the list has stored coupon 201, so the push finds an existing row to mark.
        AppTest.waitUntil(() -> coupon("201") != null);
        // Destroys the list so the used-coupon push arrives with no coupon list open.
        coupons.pause().stop().destroy();
        int sent = shadowOf(app()).getBroadcastIntents().size();
        push("command", "use_coupon", "feed_id", "201", "coupon_id", "201", "uuid", "u1", "used_date", "1767000000", "card_id", "OL1");
        // The row now has status U and the used time stored as the push's used_date.
        assertEquals("U 1767000000", coupon("201"));
        // The push also starts CouponActivity on that feed in usage mode.
        Intent usage = shadowOf(app()).getNextStartedActivity();
        assertEquals(CouponActivity.class.getName(), usage.getComponent().getClassName());
        assertEquals("201", usage.getStringExtra("feedid"));
        assertEquals("show", usage.getStringExtra("showusage"));
        assertEquals(List.of("updatecoupon"), broadcasts(sent));
    }

    static String coupon(String feedId) {
        Cursor c = app().getContentResolver().query(CardProvider.couponFeedsUri, new String[]{"status", "used"}, "feed_id=?", new String[]{feedId}, null);
        // Gives "status used" joined by a space, or null when no coupon row matches.
        String value = c.moveToFirst() ? c.getString(0) + " " + c.getLong(1) : null;
        c.close();
        return value;
    }

    @Test
    public void newsPushNotifiesWithTheNewsScreen() {
        CardHomeTest.start();
        // A news push carries no card id and opens UpdateActivity.
        push("command", "news", "msg", "Three new shops joined");
        Notification n = shown();
        assertEquals("Three new shops joined", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(UpdateActivity.class.getName(), opens(n).getComponent().getClassName());
    }

    @Test
    @Config(shadows = ShadowInstanceId.class)
    public void theTokenIsRegisteredAtStartAndOnRefresh() throws Exception {
        AppTest.signIn(app(), "demo", "demo1234");
        // WelcomeActivity starts the registration service
        Robolectric.buildIntentService(GcmRegisterService.class, new Intent()).create().startCommand(0, 1);
        // The successregister flag is set once the token has been registered.
        AppTest.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("successregister", false));

        // Clears the flag so the next wait only passes if the refresh registers again.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("successregister", false).commit();
        // The INSTANCE_ID_EVENT action is handed to IDListenerService as a token refresh.
        Robolectric.setupService(IDListenerService.class).onStartCommand(new Intent("com.google.firebase.INSTANCE_ID_EVENT"), 0, 1);
        AppTest.waitUntil(() -> PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("successregister", false));
    }

    @Test
    public void startingWithoutAnAccountClearsTheBadge() {
        // a launcher that shows badges
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = "com.example.launcher";
        launcher.activityInfo.name = "BadgeReceiver";
        // Registers a receiver for the badge action so the app finds a launcher to send the count
        // to.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Intent badge = null;
        // Keeps the last badge broadcast sent during WelcomeActivity's start.
        for (Intent i : shadowOf(app()).getBroadcastIntents()) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) badge = i;
        }
        assertEquals(0, badge.getIntExtra("badge_count", -1));
    }
}
