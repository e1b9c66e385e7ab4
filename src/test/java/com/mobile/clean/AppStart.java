/*
 * Launches the app once inside Robolectric as if from the home screen and reports what the final
 * screen shows. The single test seeds fake storage, memory, battery and install time, then starts
 * SplashActivity with extras read from a system property. It waits out the splash and starts each
 * activity the previous one asked for, up to ten, then prints the visible texts and saves a PNG of
 * the window. printTexts walks the view tree depth first.
 */
package com.mobile.clean;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mobile.clean.activity.SplashActivity;
import com.mobile.clean.views.CircleProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: plays the phone's part (storage and memory figures, battery level, the launcher,
 * the activity stack) and runs the app from SplashActivity. Extras come from -Dstart.extras=key=value,...
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available block counts: external storage has a quarter
        // free and the data volume half.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 2000000, 2000000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // 4 GiB in total and 1.5 GiB available.
        memoryInfo.totalMem = 4L << 30;
        memoryInfo.availMem = 3L << 29;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // the battery level, sticky as the phone sends it
        context.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 15).putExtra(BatteryManager.EXTRA_SCALE, 100));
        // Runs the broadcast delivery and other queued main-thread work before the app starts.
        shadowOf(Looper.getMainLooper()).idle();

        // installed now, as on a phone
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .firstInstallTime = System.currentTimeMillis();
        Intent intent = new Intent(Intent.ACTION_MAIN).setClass(context, SplashActivity.class)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        // Each comma-separated pair is split at its first '=', so a value may itself contain '='.
        // An empty property yields one empty pair with no '=' and adds nothing, and a pair
        // starting with '=' is skipped. "a=1, b=2" gives the string extras a→1 and b→2.
        String extras = System.getProperty("start.extras", "");
        for (String pair : extras.split(",")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                intent.putExtra(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Sleeps on the real clock and then runs the main looper, so whatever was queued during
        // the wait runs before the started activities are read.
        Thread.sleep(5500);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // follows each activity started after the splash, as the phone's activity stack would
        for (int i = 0; i < 10 && (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; i++) {
            System.out.println("started: " + next);
            if (next.getComponent() == null) {
                continue;
            }
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Each started activity replaces the previous one, so the last in the chain is the one
            // reported.
            activity = Robolectric.buildActivity(cls, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The decor view may never have been measured; a 480×800 bitmap is used then.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth() > 0 ? root.getWidth() : 480,
                root.getHeight() > 0 ? root.getHeight() : 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory the test runs in.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when the view or any ancestor is hidden, so whole hidden subtrees are
        // skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof CircleProgress) {
            // Reads the fields named showText and targetProgress by reflection; renaming either in
            // CircleProgress breaks this at run time, not at compile time.
            String title = ReflectionHelpers.getField(view, "showText");
            System.out.println("  " + title.replace('\n', ' ') + ": "
                    + ReflectionHelpers.getField(view, "targetProgress") + "%");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
