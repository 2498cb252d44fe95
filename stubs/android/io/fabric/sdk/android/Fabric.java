/*
 * Stand-in for the Fabric / Crashlytics Answers SDK (io.fabric.sdk.android, com.crashlytics.android),
 * which no package registry serves any more. Analytics only: it records nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static final Fabric instance = new Fabric();

    public static Fabric with(Context context, Kit... kits) {
        return instance;
    }
}
