/*
 * Checks that DebugActivity's apply button stores the typed base URL, app id and shop flag,
 * updates ServerUrls, schedules WelcomeActivity, and reaches exit status 0. NoExitRunner adds
 * ExitInterceptor to Robolectric's interceptors. The intercepted System.exit call lands in
 * NoExitRunner.exit, which stores the status in a system property that the test clears first and
 * reads last.
 */
package com.synera.cards.client;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Switch;

import com.synera.cards.client.utils.ServerUrls;
import com.synera.cards.megold.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.Function;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tester's DebugActivity. It ends by scheduling the app's relaunch and calling System.exit;
 * here DebugActivity's bytecode has that call routed to NoExitRunner.exit, which notes it, so the
 * test sees everything up to the relaunch and the JVM lives on. The app's code is not changed.
 */
@RunWith(DebugConfigTest.NoExitRunner.class)
@Config(instrumentedPackages = "com.synera.cards.client.DebugActivity")
public class DebugConfigTest {
    /**
     * The application is read when each test instance is created, after Robolectric has set it up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void applyWritesTheConfigAndSchedulesTheRelaunch() {
        // Clearing the property keeps a value left by an earlier run from satisfying the final
        // check.
        System.clearProperty(NoExitRunner.EXIT_STATUS);
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        EditText url = debug.findViewById(R.id.baseurl);
        EditText appId = debug.findViewById(R.id.shopid);
        Switch shop = debug.findViewById(R.id.switch1);
        // The form starts from the current ServerUrls base URL, app id OL1 and the shop switch on.
        assertEquals(ServerUrls.baseUrl, url.getText().toString());
        assertEquals("OL1", appId.getText().toString());
        assertTrue(shop.isChecked());

        url.setText("http://10.0.2.2:8080/");
        appId.setText("OL2");
        shop.setChecked(false);
        // button2 is the apply action, which writes the preferences, schedules the relaunch and
        // calls System.exit.
        debug.findViewById(R.id.button2).performClick();

        SharedPreferences config = app.getSharedPreferences("debugconfig", Context.MODE_PRIVATE);
        assertEquals("http://10.0.2.2:8080/", config.getString("baseurl", null));
        assertEquals("OL2", config.getString("debugappid", null));
        // The default of true makes this assertion pass only if false was actually stored.
        assertFalse(config.getBoolean("debugisshop", true));
        // The clientjson URL is the new base URL with "clientjson" appended, which shows
        // ServerUrls was recomputed before the relaunch.
        assertEquals("http://10.0.2.2:8080/clientjson", ServerUrls.clientJsonUrl);

        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The first scheduled alarm must carry a PendingIntent that starts WelcomeActivity as an
        // activity.
        ShadowAlarmManager.ScheduledAlarm relaunch = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(relaunch.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(shadowOf(relaunch.operation).isActivity());
        // The property holds "0" only if the intercepted exit ran with status 0.
        assertEquals("0", System.getProperty(NoExitRunner.EXIT_STATUS));
    }

    /** Robolectric's runner, with System.exit in instrumented classes noted instead of run. */
    public static class NoExitRunner extends RobolectricTestRunner {
        /**
         * The system property key is shared by exit and the test's assertions.
         */
        static final String EXIT_STATUS = "test.exitStatus";

        public NoExitRunner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected Collection<Interceptor> findInterceptors() {
            // The interceptors are copied into a new list so one can be added without changing the
            // collection from super.
            List<Interceptor> interceptors = new ArrayList<>(super.findInterceptors());
            interceptors.add(new ExitInterceptor());
            return interceptors;
        }

        /**
         * This method is static and takes an int to match System.exit, so calls to System.exit can
         * be bound to it directly.
         */
        public static void exit(int status) {
            System.setProperty(EXIT_STATUS, String.valueOf(status));
        }
    }

    public static class ExitInterceptor extends Interceptor {
        public ExitInterceptor() {
            // The MethodRef selects System.exit by class and method name.
            super(new MethodRef(System.class, "exit"));
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            // On the reflective path, params[0] holds the boxed exit status. The handler returns
            // null because exit returns nothing.
            return (theClass, value, params) -> {
                NoExitRunner.exit((Integer) params[0]);
                return null;
            };
        }

        @Override
        public MethodHandle getMethodHandle(String name, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // On the method-handle path, type is exit's (int)void, so findStatic resolves
            // NoExitRunner.exit(int).
            return MethodHandles.lookup().findStatic(NoExitRunner.class, "exit", type);
        }
    }
}
