package com.mobile.clean;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobile.clean.core.BoostManager;
import com.mobile.clean.core.CleanManager;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PreferenceStore;

import org.junit.Assert;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Shared test steps: fresh app singletons and notification manager for each test, and waiting on the app's worker threads. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The app's singletons keep the context of an earlier test's application; drop them. */
    public static void resetSingletons() {
        for (Class<?> cls : new Class<?>[]{PreferenceStore.class, CleanManager.class, BoostManager.class,
                RemindManager.class}) {
            ReflectionHelpers.setStaticField(cls, "instance", null);
        }
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    /** Runs the main looper until the condition holds; RxJava's workers run on real threads. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                Assert.fail("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
