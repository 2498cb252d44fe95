package com.synera.cards.client;

import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;

import com.synera.cards.client.services.CardSyncAdapterService;
import com.synera.cards.client.utils.CardDbHelper;
import com.synera.cards.stubserver.Server;

import org.robolectric.TestLifecycleApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * The app as every test starts it: MApplication.onCreate, run after the app's own debug setting
 * ("debugconfig" baseurl, as DebugActivity writes it) points at a fresh stand-in server.
 */
public class TestApp extends MApplication implements TestLifecycleApplication {
    public static Server server;

    @Override
    public void onCreate() {
        try {
            if (server != null) server.stop();
            server = Server.start(0);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        // Each test has a fresh app, but the database helper and the sync adapter are kept in
        // static fields that outlive the test: let this app make its own.
        clearStatic(CardDbHelper.class, "instance");
        clearStatic(CardSyncAdapterService.class, "syncAdapter");
        // FileProvider keeps each authority's paths (an earlier test's app directories) the same way.
        try {
            java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            paths.setAccessible(true);
            ((java.util.Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // A device has an ANDROID_ID, which the app sends as its uuid; Robolectric's has none.
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        getSharedPreferences("debugconfig", MODE_PRIVATE).edit()
                .putString("baseurl", server.baseUrl()).commit();
        // The Facebook SDK asks Google Play services for the advertising id on an AsyncTask pool
        // thread and waits for the connection for ever; without Play services here the bind must
        // fail, or each app start leaves one pool thread blocked until AsyncTasks stop running.
        org.robolectric.Shadows.shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        super.onCreate();
    }

    private static void clearStatic(Class<?> owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    /**
     * Lets the test's background work (AsyncTasks, loaders and Glide's loads) finish and post back
     * here, so that none of it lands in the next test's start.
     */
    @Override
    public void afterTest(Method method) {
        try {
            ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
            java.lang.reflect.Field field = Class.forName("androidx.loader.content.ModernAsyncTask")
                    .getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            ThreadPoolExecutor loaders = (ThreadPoolExecutor) field.get(null);
            List<Object> pools = new ArrayList<>(Arrays.asList(tasks, loaders));
            Object glide = ReflectionHelpers.getStaticField(com.bumptech.glide.Glide.class, "glide");
            if (glide != null) {
                Object jobs = ReflectionHelpers.getField(ReflectionHelpers.getField(glide, "engine"), "engineJobFactory");
                for (String name : new String[]{"diskCacheExecutor", "sourceExecutor", "sourceUnlimitedExecutor", "animationExecutor"}) {
                    pools.add(ReflectionHelpers.getField(ReflectionHelpers.getField(jobs, name), "delegate"));
                }
            }
            // Done when, after the main looper has run, no pool works and no answer waits to be
            // handled: a handled answer can start the next task.
            for (int i = 0; i < 500; i++) {
                org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
                if (pools.stream().noneMatch(pool -> busy((ThreadPoolExecutor) pool))
                        && org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).isIdle()) break;
                Thread.sleep(10);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new RuntimeException(e);
        }
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy(ThreadPoolExecutor pool) {
        return pool.getActiveCount() > 0 || !pool.getQueue().isEmpty();
    }
}
