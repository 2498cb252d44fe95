/*
 * Firebase messaging service that dispatches each incoming data message on its command field.
 * Payment commands update subscription state through CardRepository, resync online cards and log
 * the purchase. Card commands such as alerts, feeds, credits, points and helpdesk show a
 * notification only when isCardVisible allows it, and send refresh broadcasts to the app. Point
 * and coupon confirmations open activities directly. isCardVisible combines the card's per-card
 * notification settings from the cards provider with hasLoggedInAccount, which requires a stored
 * token on the first account of the app's type.
 */
package com.synera.cards.client.services;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.synera.cards.client.CardHomeActivity;
import com.synera.cards.client.CouponActivity;
import com.synera.cards.client.InformationActivity;
import com.synera.cards.client.MycardsActivity;
import com.synera.cards.client.UpdateActivity;
import com.synera.cards.client.tasks.TaskCallback;
import com.synera.cards.client.newhome.HelpdeskList;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.receiver.PaymentReceiver;
import com.synera.cards.client.utils.CardRepository;
import com.synera.cards.client.utils.CardUtils;
import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;
import java.util.Map;

public class FcmListenerService extends FirebaseMessagingService implements
        TaskCallback {

    private String logTag = "mymy intent gcm";

    /**
     * Returns true only if the first account of the app's type holds a non-null token user-data
     * value. In debug-shop mode it also requires the given card code to equal the current card id,
     * so messages for any other card count as not logged in.
     */
    private boolean hasLoggedInAccount(String current_card_code){
        String curencardcode = CardUtils.getCardId(this);
        String codeWithSeparator = curencardcode + ";";
        if(CardUtils.isDebugShop(getApplicationContext()) )
        {
            if(curencardcode ==null  || !curencardcode.contentEquals(current_card_code))
            {
                return false;
            }
        }
        AccountManager manager = AccountManager.get(this);
        Account[] acc = manager.getAccountsByType(getResources().getString(R.string.account_type));
        if (acc != null && acc.length > 0) {
            Account account = acc[0];
            if (account != null && manager.getUserData(account, "token") != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Decides whether a card's notification may be shown, first from the card's provider row and
     * then through hasLoggedInAccount. The debug-shop card-id check here repeats the one in
     * hasLoggedInAccount.
     */
    private boolean isCardVisible(String card_id){

        String curencardcode = CardUtils.getCardId(this);
        String codeWithSeparator = curencardcode + ";";
        if(CardUtils.isDebugShop(getApplicationContext()) )
        {
            if(curencardcode ==null  || !curencardcode.contentEquals(card_id))
            {
                return false;
            }
        }

        ContentResolver resolver = FcmListenerService.this
                .getContentResolver();
        // The id is bound as a LIKE pattern; an id without wildcard characters matches only that
        // exact card_id.
        Cursor cur = resolver.query(CardProvider.cardsUri, new String[]{
                        "noti", "mnoti"},
                "card_id like ? ",
                new String[]{card_id}, null);
        boolean result = false;

        // Column 1 is the message setting and column 0 the general one. For example, mnoti 0 with
        // noti 1 is shown; mnoti 1 is hidden; mnoti 2 with noti 0 is shown. A card with no row
        // counts as visible.
        if (cur != null && cur.moveToFirst()) {
            if (cur.getInt(1) == 0)// if message setting follow general
                // setting
                result = cur.getInt(0) == 1;
            else
                result = cur.getInt(1) == 2;
        } else {
            result = true;
        }
        if (cur != null) cur.close();
        // Even when the settings allow it, the result is false unless the account check passes.
        if (result && hasLoggedInAccount(card_id)) {
            return true;
        }

        return false;
    }

    @Override
    public void onResult(Object obj) {
        // Task results arrive as a Bundle and go to handleBundle, whose body is empty.
        this.handleBundle((Bundle) obj);
    }

    public void handleBundle(Bundle data) {

    }

    @Override
    public void onTaskCancelled() {

    }

    @Override
    public void onProgress(Bundle data) {

    }

    @Override
    public void onTaskStarted() {

    }

    @Override
    public void onWaiting() {

    }

    @Override
    public void onReattached() {

    }

    @Override
    public void onMessageReceived(RemoteMessage msg) {
        Map<String,String> extras;
        // Only the data payload is read. A message without a command key is just logged.
        extras =msg.getData();
        String msgTolog = "";
        for(String key:extras.keySet()){
            msgTolog+=" "+key+" => "+extras.get(key)+";";
        }
        msgTolog+=" }";
        String message = extras.get("msg");
        // Get the GCM message type
        Log.i(logTag, "Received: " + message);
        // The command value selects the branch below; any unmatched command does nothing.
        String messageType = extras.get("command");
        if (messageType != null) {
            if (messageType.contentEquals("subscribecard")) {

                Intent i = new Intent(this, PaymentReceiver.class);
                // Building an identical PendingIntent (same receiver, request code 0) lets
                // AlarmManager.cancel remove any alarm scheduled with it.
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, i, 0);

                //cancel AlarmManager
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(pi);

                message = extras.get("msg");
                String id = extras.get("id");

                String code = extras.get("code");

                String status = extras.get("status");

                // The value OK takes the success path; every other status is treated as a failed
                // payment.
                if (status.contentEquals("OK")) {
                    String x = "yoyo:" + id;
                    CardRepository cRepo = new CardRepository(
                            this, ServerUrls.clientJsonUrl);
                    // Online card ids are the server id prefixed with OL. The same key is used in
                    // the query and the notification intent below.
                    cRepo.syncOnlineCardDetail("OL" + id);

                    ContentResolver resolver = this.getContentResolver();
                    // The cursor opened here is read only after the sync calls below and is closed
                    // at the end of this branch.
                    Cursor cur = resolver.query(CardProvider.cardsOnlineUri,
                            new String[]{"name",
                                    "created",
                                    "expired",
                                    "price"},
                            "_id LIKE ?",
                            new String[]{"OL" + id}, null);
                    cRepo.requestSync();

                    // Online cards are paged only when syncCategories returns at least one entry.
                    String[] ariaExpandUrls = cRepo.syncCategories("0");
                    if (ariaExpandUrls != null && ariaExpandUrls.length > 0) {
                        // Example: pages of 10, 10 and 4 cards are fetched at offsets 0, 10 and
                        // 20, and the loop ends with offset 24. Any page under 10, including 0,
                        // ends the loop.
                        int offset = 0;
                        int amount = 10;
                        // page through online cards until a short page is returned
                        while (amount >= 10) {
                            amount = cRepo.syncOnlineCards("0", offset);
                            offset += amount;
                        }
                    }

                    cRepo.markSubscribed(id);

                    // Open screens dismiss their progress with the message and receive the SMS
                    // code as a success.
                    CardUtils.sendActionBroadcast(this, "progress_demiss", message);
                    CardUtils.sendActionBroadcast(this, "sms_success", code);
                    // On a fresh cursor, moveToNext moves to the first row. With no matching
                    // online card, no purchase event or notification is produced.
                    if(cur!=null&&cur.moveToNext() ) {
                        Answers.getInstance().logPurchase(new PurchaseEvent()
                                .putItemPrice(BigDecimal.valueOf(Double.valueOf(cur.getString(3))))
                                .putCurrency(Currency.getInstance("THB"))
                                .putItemId(id)
                                .putSuccess(true));
                        final Configuration currentConfig = getResources().getConfiguration();
                        final Locale locale = currentConfig.locale;
                        // The notification text holds the card name, a date range from now to the
                        // expired column (both in Unix seconds), and the price.
                        String text = "แจ้งชำระเงินทาง SMS ค่าสมาชิก Sample Wallet: " + cur.getString(0) +
                                " ("+CardUtils.formatDateDayMonthYear(
                                (int) (System.currentTimeMillis() / 1000), locale)+ " - "+CardUtils.formatDateDayMonthYear(cur.getInt(2), locale)+") " + cur.getString(3)
                                + " บาท ";
                        String cardKey = "OL" + id;
                        // Tapping the notification opens InformationActivity for the OL-prefixed
                        // online card.
                        Intent infoIntent = new Intent(this, InformationActivity.class);
                        infoIntent.putExtra(InformationActivity.cardIdKey, cardKey);
                        CardUtils.showNotification(this, id,
                                text, infoIntent, InformationActivity.class);
                    }
                    if (cur != null) cur.close();

                } else {
                    String x = "yoyo:" + id;
                    // The failure path uses baseUrl, marks the card unsubscribed, shows the
                    // fallback notification and reports the code as sms_fail.
                    CardRepository cRepo = new CardRepository(
                            this, ServerUrls.baseUrl);
                    cRepo.markUnsubscribed(id);

                    showNotification("payment: " + id + " Failed", id);
                    CardUtils.sendActionBroadcast(this, "progress_demiss", message);
                    CardUtils.sendActionBroadcast(this, "sms_fail", code);
                }

            } else if (messageType.contentEquals("ignoresubscribe")) {


                // Handled like a failed payment, except that no sms_fail broadcast is sent.
                message = extras.get("msg");
                String id = extras.get("id");
                String x = "yoyo:" + id;
                CardRepository cRepo = new CardRepository(
                        this, ServerUrls.baseUrl);
                cRepo.markUnsubscribed(id);

                showNotification( "payment: " + id + " Failed", id);
                CardUtils.sendActionBroadcast(this, "progress_demiss", message);

            } else if (messageType.contentEquals("alert")) {
                String msg2 = message;
                String id = extras.get("id");
                // Alerts open the card home screen with tab_id 9, and only for visible cards.
                if(isCardVisible(id)) {
                    Intent myIntent = new Intent(
                            this, CardHomeActivity.class);
                    myIntent.putExtra("card_id",id);
                    myIntent.putExtra("tab_id", 9);

                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                }
            } else if (messageType.contentEquals("helpdesk")) {
                String msg2 = message;
                String id = extras.get("id");

                CardRepository cRepo = new CardRepository(
                        this, ServerUrls.baseUrl);
                // The fetch runs before the visibility check, so it happens even when no
                // notification is shown.
                cRepo.fetchRemoteLong(id,0L);
                if(isCardVisible(id)) {
                    Intent myIntent = new Intent(
                            this, HelpdeskList.class);
                    myIntent.putExtra("card_id", id);
                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                }
            } else if (messageType.contentEquals("magic")) {
                // Fixed-text notification with an empty card id.
                showNotification( "Alert demo.user@mail.example here!", "");

            } else if (messageType.contentEquals("feed")) {
                //update unread schema
                CardRepository cRepo = new CardRepository(
                        this, ServerUrls.baseUrl);
                // Flags are synced first. Then the card's unread_feeds counter is raised by one,
                // for example from 3 to 4, before the visibility check, so hidden cards still
                // count their unread feeds.
                cRepo.syncFlags();
                String msg2 = message;
                String id = extras.get("id");
                Intent myIntent = new Intent(this, CardHomeActivity.class);
                ContentResolver resolver = FcmListenerService.this
                        .getContentResolver();
                Cursor cur = resolver.query(CardProvider.cardsUri, new String[]{"unread_feeds"}, " card_id like ?",new String[]{id},null);
                if (cur != null && cur.moveToNext()) {
                    int current = cur.getInt(0);
                    ContentValues cvs = new ContentValues();
                    cvs.put("unread_feeds", current + 1);
                    resolver.update(CardProvider.cardsUri, cvs, " card_id like ? ", new String[]{id});
                }
                if (cur != null) cur.close();
                myIntent.putExtra("card_id", id);
                myIntent.putExtra("tab_id", 1);

                // Only visible cards get both the notification and the updatecoupon broadcast.
                if(isCardVisible(id)) {
                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                    CardUtils.sendBroadcast(this, "updatecoupon");
                }

            } else if (messageType.contentEquals("credits")) {
                String msg2 = message;
                String id = extras.get("id");

                if(isCardVisible(id)) {
                    Intent myIntent = new Intent(
                            this, CardHomeActivity.class);
                    myIntent.putExtra("card_id", id);
                    myIntent.putExtra("tab_id", 5);
                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                }
                // updatecredit is broadcast whatever the visibility result, so open screens always
                // refresh their credits.
                CardUtils.sendBroadcast(this, "updatecredit");

            } else if (messageType.contentEquals("level")) {
                String msg2 = message;
                String id = extras.get("id");

                // Same handling as alert, also with tab 9.
                if(isCardVisible(id)) {
                    Intent myIntent = new Intent(
                            this, CardHomeActivity.class);
                    myIntent.putExtra("card_id", id);
                    myIntent.putExtra("tab_id", 9);
                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                }
            } else if (messageType.contentEquals("got_point") || messageType.contentEquals("point")) {
                String msg2 = message;
                String id = extras.get("id");

                if(isCardVisible(id)) {
                    Intent myIntent = new Intent(
                            this, CardHomeActivity.class);
                    myIntent.putExtra("card_id", id);
                    myIntent.putExtra("tab_id", 4);
                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                }
                CardUtils.sendBroadcast(this, "updatepoint");

            } else if (messageType.contentEquals("use_point_confirm")){
                // Not gated on visibility. It broadcasts confirm_point with the point and remark
                // under the account authority category, then opens CardHomeActivity at tab 4
                // carrying the transaction id tid.
                CardRepository.loadOrCreateUuid(this);

                String tid = extras.get("tid");
                String id = extras.get("id");
                String confirm = extras.get("point");
                String remark = extras.get("remark");


                Intent new_intent = new Intent();

                new_intent.setAction("confirm_point");
                new_intent.putExtra("point", confirm);
                new_intent.putExtra("remark", remark);
                new_intent.addCategory(this.getString(R.string.account_authority));
                String intentfilter = "confirm_point;"+this.getString(R.string.account_authority);
                this.sendBroadcast(new_intent);

                Intent myIntent = new Intent(
                        this, CardHomeActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // service context.
                myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                myIntent.putExtra("card_id", id);
                myIntent.putExtra("confirm", confirm);
                myIntent.putExtra("remark", remark);
                myIntent.putExtra("tid", tid);
                myIntent.putExtra("tab_id", 4);
                startActivity(myIntent);

            } else if (messageType.contentEquals("used_point")){
                String id = extras.get("id");

                if(isCardVisible(id)) {
                    String msg2 = message;
                    Intent myIntent = new Intent(
                            this, CardHomeActivity.class);
                    myIntent.putExtra("card_id", id);
                    myIntent.putExtra("tab_id", 4);
                    CardUtils.showNotification(this, id,
                            msg2, myIntent, CardHomeActivity.class);
                }
                CardUtils.sendBroadcast(this, "updatepoint");

            } else if (messageType.contentEquals("use_point_cancel")){
                // Cancellation only broadcasts dismiss_point with the transaction id; it shows no
                // notification.
                String tid = extras.get("tid");
                CardUtils.sendActionBroadcast(this,"dismiss_point",tid);
            } else if (messageType.contentEquals("subscribe_by_merchant")){
                String card_id = extras.get("id");
                // A merchant-initiated subscription marks the card subscribed and requests a sync,
                // with no notification.
                CardRepository cRepo = new CardRepository(
                        this, ServerUrls.clientJsonUrl);
                cRepo.markSubscribed(card_id);
                cRepo.requestSync();
            } else if (messageType.contentEquals("use_coupon")) {
                String feedid = extras.get("feed_id");
                String sourceid = null;
                // source_id is optional and is put on the intent only when present.
                if (extras.containsKey("source_id")) {
                    sourceid = extras.get("source_id");
                }
                String couponid = extras.get("coupon_id");
                String uuid = extras.get("uuid");
                // used_date must be a decimal string, because Long.valueOf throws otherwise.
                long time = Long.valueOf(extras.get("used_date"));
                String cardid = extras.get("card_id");

                Intent usecoupon = new Intent(this, CouponActivity.class);
                usecoupon.putExtra("feedid", feedid);
                if (sourceid != null) {
                    usecoupon.putExtra("sourceid", sourceid);
                }
                usecoupon.putExtra("cardid", cardid);
                usecoupon.putExtra("showusage", "show");
                usecoupon.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The matching coupon feed row is set to status U with the used time before the
                // usage screen opens.
                String where = "feed_id=?";
                ContentValues values = new ContentValues();
                values.put("status", "U");
                values.put("used", time);
                this.getContentResolver().update(CardProvider.couponFeedsUri, values, where, new String[]{feedid});

                this.startActivity(usecoupon);
                // The activity starts regardless, but updatecoupon is sent only when the account
                // check passes for this card.
                if(hasLoggedInAccount(cardid)) {
                    CardUtils.sendBroadcast(this, "updatecoupon");
                }

            } else if (messageType.contentEquals("news")) {

                Intent myIntent = new Intent(
                        this, UpdateActivity.class);
                // News uses the styled notification helper with no card id.
                CardUtils.showNotificationWithStyle(this, null,
                        message, myIntent, UpdateActivity.class, null, null);
            }

        }
    }

    /**
     * Fallback notification for payment results. Its content intent opens MycardsActivity.
     */
    private void showNotification(String msg, String id) {

        Intent myIntent = new Intent(this, MycardsActivity.class);
        CardUtils.showNotification(this, id,
                msg, myIntent, CardHomeActivity.class);
    }



}
