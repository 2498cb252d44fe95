package com.synera.cards.client;

import android.provider.Settings;

import com.facebook.FacebookSdk;
import com.synera.cards.client.utils.CardDbHelper;
import com.synera.cards.stubserver.Server;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;

/**
 * The app as every test starts it: MApplication.onCreate, run after the app's own debug setting
 * ("debugconfig" baseurl, as DebugActivity writes it) points at a fresh stand-in server.
 */
public class TestApp extends MApplication {
    public static Server server;

    @Override
    public void onCreate() {
        try {
            if (server != null) server.stop();
            server = Server.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // The app keeps one database helper per process; each test is a new app with new files.
        try {
            Field helper = CardDbHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // Facebook's install report waits for Google's ad service, which never binds here; on its
        // default executor (AsyncTask's pool, shared by every test) each app start would hold a
        // thread for good, until the app's own tasks find no thread left.
        FacebookSdk.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "facebook-sdk");
            t.setDaemon(true);
            return t;
        }));
        // A device has an ANDROID_ID, which the app sends as its uuid; Robolectric's has none.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        getSharedPreferences("debugconfig", MODE_PRIVATE).edit()
                .putString("baseurl", server.baseUrl()).commit();
        super.onCreate();
    }
}
