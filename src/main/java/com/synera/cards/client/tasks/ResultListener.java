/*
 * Callback with a success flag, a message and an untyped list; CheckoutViewModel publishes the
 * list as payment options on success.
 */
package com.synera.cards.client.tasks;

import java.util.List;

public interface ResultListener {
    void onResult(boolean success, String message, List list);
}
