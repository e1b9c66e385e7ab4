/*
 * Steps the Robolectric tests share: clearing the app's static singletons between tests, building
 * fake packages and installing them through the shadow package manager, reading TextView texts by
 * id, and waiting for work from other threads by polling the main looper. resetSingletons belongs
 * before each test, so nothing from an earlier test's application carries over.
 */
package com.mobile.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mobile.clean.core.BoostManager;
import com.mobile.clean.core.CleanManager;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PreferenceStore;

import org.junit.Assert;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

/** Shared test steps: fresh app singletons and notification manager for each test, waiting on the app's worker threads, packages and shown texts. */
public final class TestSupport {
    private TestSupport() {
    }

    /** The app's singletons keep the context of an earlier test's application; drop them. */
    public static void resetSingletons() {
        for (Class<?> cls : new Class<?>[]{PreferenceStore.class, CleanManager.class, BoostManager.class,
                RemindManager.class}) {
            // Each listed class must keep a static field named instance; the field is found by
            // name at run time.
            ReflectionHelpers.setStaticField(cls, "instance", null);
        }
        ReflectionHelpers.setStaticField(NotificationHelper.class, "notificationManager", null);
    }

    /** A package named, labelled and versioned so. */
    public static PackageInfo pkg(String packageName, String label, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // A non-localized label is returned by loadLabel as it stands, so the app sees this exact
        // name.
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }

    public static void install(PackageInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void install(String packageName, String label) {
        // Every package installed this way has version "1".
        install(pkg(packageName, label, "1"));
    }

    /** The text of the TextView with the id under root, or null when there is none. */
    public static String text(View root, int id) {
        TextView view = root.findViewById(id);
        // A view with the id that is not a TextView fails with a ClassCastException rather than
        // returning null.
        return view == null ? null : view.getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Runs the main looper until the condition holds; RxJava's workers run on real threads. */
    public static void waitFor(String what, Callable<Boolean> condition, long timeoutMs) throws Exception {
        // The deadline is on the wall clock. Each round idles the main looper first, so callbacks
        // that worker threads posted run before the condition is checked. The condition is always
        // checked at least once and fails only on a check after the deadline, and the 20 ms sleep
        // gives the workers time to progress.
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
