/*
 * Stand-in for the Fabric / Crashlytics Answers SDK (io.fabric.sdk.android, com.crashlytics.android),
 * which no package registry serves any more. Analytics only: it records nothing.
 */
package com.crashlytics.android.answers;

public class LoginEvent {

    public LoginEvent putMethod(String method) {
        return this;
    }

    public LoginEvent putSuccess(boolean success) {
        return this;
    }

    public LoginEvent putCustomAttribute(String key, String value) {
        return this;
    }
}
