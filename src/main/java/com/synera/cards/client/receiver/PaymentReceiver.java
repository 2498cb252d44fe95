package com.synera.cards.client.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.synera.cards.client.utils.CardUtils;

/**
 * Payment wait receiver. CardUtils.cancelPaymentAlarm sends it an intent with "cancel" = true
 * 30 s later unless FcmListenerService's subscribecard push cancels that alarm first; it then
 * ends the wait with a progress_demiss broadcast. An incoming SMS alone marks nothing: only the
 * server's subscribecard push marks a card paid.
 */
public class PaymentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getBooleanExtra("cancel", false)) {
            CardUtils.sendActionBroadcast(context, "progress_demiss", null);
        }
    }
}
