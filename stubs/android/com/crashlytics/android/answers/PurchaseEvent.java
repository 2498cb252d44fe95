/*
 * Stand-in for the Fabric / Crashlytics Answers SDK (io.fabric.sdk.android, com.crashlytics.android),
 * which no package registry serves any more. Analytics only: it records nothing.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent {

    public PurchaseEvent putItemPrice(BigDecimal price) {
        return this;
    }

    public PurchaseEvent putCurrency(Currency currency) {
        return this;
    }

    public PurchaseEvent putItemId(String id) {
        return this;
    }

    public PurchaseEvent putSuccess(boolean success) {
        return this;
    }
}
