/*
 * Callbacks for a payment flow: progress messages, warnings, a failure message and completion.
 */
package com.synera.cards.client.utils;

public interface PaymentListener {
    void onMessage(String message);
    void onWarning(String message);
    void onFailure(String message);
    void onDone();
}
