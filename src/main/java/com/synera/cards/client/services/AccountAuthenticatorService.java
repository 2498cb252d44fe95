package com.synera.cards.client.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Hosts the CardAccountAuthenticator for the AccountManager. mainHandler lets the authenticator
 * post UI work to the main thread.
 */
public class AccountAuthenticatorService extends Service {

    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return new CardAccountAuthenticator(this).getIBinder();
    }
}
