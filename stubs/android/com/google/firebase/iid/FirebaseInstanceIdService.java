/*
 * Stand-in for com.google.firebase.iid.FirebaseInstanceIdService. firebase-iid dropped this class
 * (deprecated since 17.1, removed later), and the only firebase-iid served for this build, 20.0.1,
 * no longer has it; the library now reports new tokens to FirebaseMessagingService.onNewToken.
 * Only what the app uses is here: a Service whose start runs onTokenRefresh() off the main thread,
 * as the library did.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onTokenRefresh();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
