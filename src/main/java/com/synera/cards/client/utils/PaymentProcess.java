/*
 * Drives buying a card subscription and reports outcomes to a PaymentListener. confirmSubscribe
 * shows a dialog with a password field whose positive button starts SubscribeTask with this object
 * as its SubscribeListener; the listener methods handle the replies, onSmsCodeRequested opening an
 * SMS dialog and onSubscribeSucceeded ending in success. Both dialogs share one click handler that
 * branches on dialogType, set just before each dialog is shown. The object is also registered as a
 * broadcast receiver for SMS send, delivery and result actions; those SMS outcomes unregister it,
 * dismiss the progress dialog and mark the card subscribed or unsubscribed through CardRepository.
 */
package com.synera.cards.client.utils;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.synera.cards.client.models.SearchSettings;
import com.synera.cards.client.providers.CardProvider;
import com.synera.cards.client.tasks.SubscribeListener;
import com.synera.cards.client.tasks.SubscribeTask;
import com.synera.cards.megold.R;

/**
 * One instance carries the state of one order across dialog clicks, listener callbacks and
 * broadcasts.
 */
public class PaymentProcess extends BroadcastReceiver implements DialogInterface.OnClickListener, SubscribeListener, View.OnClickListener {
    Context context;
    private SearchSettings order;
    private EditText inputField;
    private View dialogView;
    private final String sendAction;
    private final String deliverAction;
    private final String receiveAction;

    private PaymentListener callback;

    /**
     * confirmCode comes from onSmsCodeRequested and goes into the extras of the SMS intents and
     * into sendPaymentSms.
     */
    private String confirmCode;
    /**
     * Set to SUBSCRIBE or SMS right before the matching dialog is shown; it is null until then,
     * and a switch on null throws NullPointerException.
     */
    private DialogType dialogType;

    private ProgressDialog progressDialog;

    enum DialogType {SUBSCRIBE, SMS, RECEIVESMS}

    /**
     * Set true by scheduleTimeout and false by unregisterReceiver and onSubscribeFinished;
     * PaymentWaitRunnable receives this object after the 30-second wait.
     */
    boolean pending = true;

    /**
     * Inflates the password dialog once and reuses it on every confirmSubscribe call, reads the
     * three SMS action names from resources so onReceive can compare them, and makes the HTML
     * forget-password text clickable.
     */
    public PaymentProcess(Context context, SearchSettings item, PaymentListener callback){
        this.context = context;
        this.order = item;
        LayoutInflater inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(R.layout.dialog_pass, null);
        inputField = dialogView.findViewById(R.id.input_forget);

        sendAction = this.context.getString(R.string.action_sms_send);
        deliverAction = this.context.getString(R.string.action_sms_deliver);
        receiveAction = this.context.getString(R.string.action_sms_receive);
        this.callback = callback;

        TextView forgetText = dialogView.findViewById(R.id.text_forget);

        Spanned forgetLinkHtml = Html.fromHtml(this.context.getResources().getString(R.string.forgetpass_link));
        forgetText.setText(forgetLinkHtml);
        forgetText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onSubscribeStarted() {
        // Each call stores a new progress dialog in the field, so onSubscribeFinished dismisses
        // only the newest one.
        progressDialog = ProgressDialog.show(context, "", context.getString(R.string.onlinecard_progress));
    }

    /**
     * Returns true when the card has expired or expires within 30 days
     */
    public boolean isExpiringSoon() {
        // expire_date is read as Unix seconds; a missing row or a value of 0 counts as not
        // expiring. Otherwise the result is true when the date is past or less than 30 × 86400 =
        // 2,592,000 seconds away, e.g. now 1,000,000 and expiry 3,000,000 leave 2,000,000 seconds,
        // so true.
        long now = (System.currentTimeMillis() / 1000);
        Cursor cursor = context.getContentResolver().query(CardProvider.cardsUri,
                new String[]{"expire_date"},
                "card_id LIKE ?",
                new String[]{order.cardId},
                "card_id asc limit 1");
        long expireDate = 0;
        if (cursor.moveToNext())
            expireDate = cursor.getLong(0);
        cursor.close();
        if (expireDate == 0)
            return false;
        return expireDate < now || (expireDate - (System.currentTimeMillis() / 1000)) < (86400L * 30L);
    }

    public void sendSms() {
        // Shows progress, builds sent and delivery intents carrying the price and confirmCode,
        // asks CardRepository.sendPaymentSms to handle the payment with this object as listener,
        // then starts the 30-second wait, marks the card waiting and tells the callback through
        // onMessage.
        onSubscribeStarted();
        String SMS_SEND_SUCCESS = context.getString(R.string.action_sms_send);
        Intent sendIntent = new Intent(SMS_SEND_SUCCESS);
        sendIntent.putExtra("cardprice", order.price);
        sendIntent.putExtra("confirmcode", confirmCode);
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0, sendIntent, 0);
        String SMS_DELIVERY = context.getString(R.string.action_sms_deliver);
        Intent intentDelivery = new Intent(SMS_DELIVERY);
        intentDelivery.putExtra("cardprice", order.price);
        intentDelivery.putExtra("code", confirmCode);
        PendingIntent deliveryPI = PendingIntent.getBroadcast(context, 0, intentDelivery, 0);
        String text = "4210" + CardRepository.priceCodes.get(order.price);
        new CardRepository(context, ServerUrls.baseUrl).sendPaymentSms(this, order.cardId, order.name, confirmCode, String.valueOf(order.price));
        SmsManager sms = SmsManager.getDefault();
        scheduleTimeout();
        CardRepository repo = new CardRepository(context, ServerUrls.baseUrl);
        repo.markWaiting(order.cardId);
        callback.onMessage(order.cardId);
    }

    public void scheduleTimeout() {
        pending = true;
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; 30000 ms is 30 seconds.
        new Handler().postDelayed(new PaymentWaitRunnable(this), 30000);
    }

    public void confirmSubscribe() {
        String.valueOf(order.subscribed);
        // The dialog is shown only when the card is not subscribed or isExpiringSoon is true;
        // otherwise nothing happens. The positive button goes to onClick(DialogInterface, int) as
        // SUBSCRIBE, and the negative button has no listener.
        if(!order.subscribed || isExpiringSoon()) {
            String alertText = CardUtils.getFormattedString(context,
                    R.string.MSG_SUBSCRIBE_CONFIRM_WITH_PRICE, order.name);
            String alertTextMore = context.getResources().getString(R.string.MSG_SUBSCRIBE_CONFIRM_MSG);
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(alertText)
                    .setCancelable(false)
                    .setMessage(alertTextMore);
            dialogType = DialogType.SUBSCRIBE;
            // The password field goes in the dialog; one shown before gives it back first.
            if (dialogView.getParent() != null) {
                ((ViewGroup) dialogView.getParent()).removeView(dialogView);
            }
            builder.setView(dialogView);
            builder.setPositiveButton(context.getResources().getString(R.string.yes), this)
                    .setNegativeButton(context.getResources().getString(R.string.no), null).show();
        }
    }

    public void unregisterReceiver () {
        // Android's unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this must follow a matching registerReceiver and run only once per
        // registration.
        context.unregisterReceiver(this);
        pending = false;
    }

    @Override
    public void onClick(View v) {
        // A View click only forwards to callback.onDone, and only when a callback was given.
        if(callback != null)
            callback.onDone();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Dispatches on the action: the send action from resources goes to onSmsResult and the
        // deliver action to onSmsSent, each with the broadcast result code; received SMS are
        // checked for the payment sender; "sms_success" and "sms_fail" end the payment.
        String action = intent.getAction();
        if (action.contentEquals(sendAction)) {
            onSmsResult(getResultCode());
        } else if (action.contentEquals(deliverAction)) {
            onSmsSent(getResultCode());
        }
        else if (action.contentEquals(receiveAction)) {
            Bundle bundle = intent.getExtras();
            Object [] obj = (Object[]) bundle.get("pdus");
            // Only the first PDU is decoded, and the sender address decides the outcome, not the
            // message body.
            SmsMessage msg = SmsMessage.createFromPdu((byte[])obj[0]);
            String receivedText = msg.getMessageBody() + ";" + msg.getDisplayOriginatingAddress();
            // Success needs the sender address to contain either of two fixed strings; any other
            // SMS is ignored and the receiver stays registered.
            if (msg.getDisplayOriginatingAddress().contains("12345") || msg.getDisplayOriginatingAddress().contains("Easy2Pay")) {
                unregisterReceiver();
                onSubscribeFinished();
                CardUtils.showMessageDialog(this.context.getString(R.string.alert_success_payment, order.price), this.context);
                onPaymentSuccess(order.cardId);
            }
        }
        else if (action.contentEquals("sms_success")) {
            unregisterReceiver();
            onSubscribeFinished();
            CardUtils.showMessageDialog(this.context.getString(R.string.alert_success_payment, order.price), this.context);
            onPaymentSuccess(order.cardId);
        }
        else if (action.contentEquals("sms_fail")) {
            unregisterReceiver();
            onSubscribeFinished();
            // Failure marks the card unsubscribed first and then shows the message.
            onPaymentFailure(order.cardId);
            CardUtils.showMessageDialog(this.context.getString(R.string.alert_sms_waiting_ignore), this.context);
        }
    }

    /**
     * Marks the card subscribed in CardRepository, then reports to the listener through
     * callback.onFailure with the card id, the method this success path calls.
     */
    private void onPaymentSuccess(String id) {
        String cardId = id;
        new CardRepository(context, ServerUrls.baseUrl).markSubscribed(cardId);
        callback.onFailure(cardId);
    }


    @Override
    public void onSubscribeFinished() {
        // May be called when no progress dialog was ever shown; pending is cleared either way.
        pending = false;
        if(progressDialog != null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both dialogs send their clicks here, and dialogType tells them apart.
        switch (dialogType){
            case SUBSCRIBE:
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // A price of 0 sends no password to SubscribeTask; any other price sends the
                    // text typed into the dialog's field.
                    if(order.price == 0) {
                        new SubscribeTask(context, order.cardId, order.name, String.valueOf(order.price), null, this).execute(0);

                    } else {
                        String value = inputField.getText().toString();
                        new SubscribeTask(context, order.cardId, order.name, String.valueOf(order.price), value, this).execute(0);
                    }
                } else {
                    // Any other button clears pending and progress without starting a task.
                    onSubscribeFinished();
                }
                break;
            case SMS:
                // The SMS dialog clears progress first for either button; only the positive one
                // goes on to register for the send and delivery results before sending.
                onSubscribeFinished();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(deliverAction);
                    filter.addAction(sendAction);
                    context.registerReceiver(this, filter);

                    // From Build.VERSION_CODES.M on, SEND_SMS and RECEIVE_SMS must both be granted
                    // at run time; without them permissions are requested, no SMS is sent in this
                    // call and the receiver registered above stays registered. The casts need
                    // context to be an Activity.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (context.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED &&
                                context.checkSelfPermission(Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED) {
                            sendSms();
                        } else {
                            if (((Activity)context).shouldShowRequestPermissionRationale(Manifest.permission.SEND_SMS) &&
                                    ((Activity)context).shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                                // Explain why the permission is needed, then request it
                                CardUtils.showToast("For purchase card please allow sms permission", context);
                                ((Activity)context).requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, 1237);
                            } else {
                                // No explanation needed, we can request the permission.
                                ((Activity)context).requestPermissions(new String[]{Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS}, 1237);
                            }
                        }
                    } else {
                        sendSms();
                    }
                }
                break;
            // RECEIVESMS is never assigned in this class, so this branch does nothing.
            case RECEIVESMS:

                break;
        }

    }

    /**
     * Marks the card unsubscribed in CardRepository and reports through callback.onWarning.
     */
    private void onPaymentFailure(String cardId) {
        new CardRepository(context, ServerUrls.baseUrl).markUnsubscribed(cardId);
        callback.onWarning(cardId);
    }


    /**
     * RESULT_OK and any code not listed leave everything waiting; each listed error shows its
     * message, unregisters, marks the card unsubscribed and clears progress. It calls
     * context.unregisterReceiver directly, and onSubscribeFinished then clears pending.
     */
    public void onSmsResult(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                break;
            case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                CardUtils.showMessageDialog(context.getString(R.string.alert_sms_generic_failure), context);
                context.unregisterReceiver(this);
                onPaymentFailure(order.cardId);
                onSubscribeFinished();
                break;
            case SmsManager.RESULT_ERROR_NO_SERVICE:
                CardUtils.showMessageDialog(context.getString(R.string.alert_sms_no_service), context);
                context.unregisterReceiver(this);
                onPaymentFailure(order.cardId);
                onSubscribeFinished();
                break;
            case SmsManager.RESULT_ERROR_NULL_PDU:
                CardUtils.showMessageDialog(context.getString(R.string.alert_sms_null_pdu), context);
                context.unregisterReceiver(this);
                onPaymentFailure(order.cardId);
                onSubscribeFinished();
                break;
            case SmsManager.RESULT_ERROR_RADIO_OFF:
                CardUtils.showMessageDialog(context.getString(R.string.alert_sms_radio_off), context);
                context.unregisterReceiver(this);
                onPaymentFailure(order.cardId);
                onSubscribeFinished();
                break;
        }
    }

    /**
     * On RESULT_OK the card is marked waiting again; RESULT_CANCELED ends like a send error with
     * the not-delivered message; other codes do nothing.
     */
    public void onSmsSent(int resultCode) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                CardRepository repo = new CardRepository(context, ServerUrls.baseUrl);
                repo.markWaiting(order.cardId);
                break;
            case Activity.RESULT_CANCELED:
                CardUtils.showMessageDialog(context.getString(R.string.alert_sms_not_deliver), context);
                context.unregisterReceiver(this);
                onPaymentFailure(order.cardId);
                onSubscribeFinished();
                break;
        }
    }

    @Override
    public void onSubscribeSucceeded(String cardId, String code) {
        // Notifies observers of the online cards URI, requests an expedited, forced sync for the
        // first account of the app's type if one exists, broadcasts the update action under the
        // authority category, then marks the card subscribed.
        context.getContentResolver().notifyChange(CardProvider.cardsOnlineUri, null);

        Account[] myAccounts = AccountManager.get(context)
                .getAccountsByType(context.getResources().getString(R.string.account_type));
        if (myAccounts.length > 0) {
            Bundle settingsBundle = new Bundle();
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
            settingsBundle.putBoolean(ContentResolver.SYNC_EXTRAS_FORCE, true);
            ContentResolver.requestSync(myAccounts[0], context.getResources().getString(R.string.account_authority), settingsBundle);
        }

        Intent i = new Intent();
        i.setAction(context.getString(R.string.action_update_online));
        i.addCategory(context.getString(R.string.account_authority));
        context.sendBroadcast(i);

        onPaymentSuccess(cardId);
    }


    @Override
    public void onSubscribeRetry(String cardId, String cardTitle, String pin) {
        // Registers for "sms_success" and "sms_fail" with the highest priority and the authority
        // category; onReceive finishes the payment when either arrives.
        IntentFilter filter = new IntentFilter();
        filter.addAction("sms_success");
        filter.addAction("sms_fail");
        filter.setPriority(Integer.MAX_VALUE);
        filter.addCategory(context.getString(R.string.account_authority));
        context.registerReceiver(this, filter);
    }

    @Override
    public void onSmsCodeRequested(String cardId, String cardTitle, String cardPrice, String code) {
        // Keeps the code for sendSms, then shows a non-cancelable dialog with the price; both
        // buttons come back to onClick as SMS.
        confirmCode = code;

        dialogType = DialogType.SMS;


        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setTitle(context.getString(R.string.MSG_SMS_CONFIRM_TITLE)).
                setMessage(context.getString(
                        R.string.MSG_SMS_CONFIRM_MSG, cardPrice)).
                setPositiveButton(context.getString(R.string.ok), this).
                setCancelable(false).
                setNegativeButton(context.getString(R.string.cancel), this).
                show();
    }


}
