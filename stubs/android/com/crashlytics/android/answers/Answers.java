/*
 * Stand-in for the Fabric / Crashlytics Answers SDK (io.fabric.sdk.android, com.crashlytics.android),
 * which no package registry serves any more. Analytics only: it records nothing.
 */
package com.crashlytics.android.answers;

public class Answers {

    private static final Answers instance = new Answers();

    public static Answers getInstance() {
        return instance;
    }

    public void logLogin(LoginEvent event) {
    }

    public void logPurchase(PurchaseEvent event) {
    }

    public void logStartCheckout(StartCheckoutEvent event) {
    }
}
