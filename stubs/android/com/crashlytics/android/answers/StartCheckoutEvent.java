/*
 * Stand-in for the Fabric / Crashlytics Answers SDK (io.fabric.sdk.android, com.crashlytics.android),
 * which no package registry serves any more. Analytics only: it records nothing.
 */
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent {

    public StartCheckoutEvent putTotalPrice(BigDecimal price) {
        return this;
    }

    public StartCheckoutEvent putCurrency(Currency currency) {
        return this;
    }

    public StartCheckoutEvent putItemCount(int count) {
        return this;
    }
}
