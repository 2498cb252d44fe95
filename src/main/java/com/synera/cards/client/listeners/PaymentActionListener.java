/*
 * Payment callback for a count and type choice, plus getters for the token, transaction id and
 * extras.
 */
package com.synera.cards.client.listeners;

import android.os.Bundle;

public interface PaymentActionListener {
    void onSelect(String count, String type);
    String getToken();
    String getTransactionId();
    Bundle getExtras2();
}
