/*
 * Exercises phone boost end to end under Robolectric. install() puts packages with sized APK files
 * into the package manager, and used() seeds the shadow UsageStatsManager. A test then either
 * launches BoostActivity and drives its pages, or calls BoostManager.startBoostScan with a
 * Collector. Each test starts from reset singletons, and any Rx scheduler hook a test installs is
 * cleared afterwards. until() polls while moving the main looper's clock, and pages() records the
 * page views created after it is called. Expected sizes are built from MB so they match what
 * StorageUtils.formatSize prints.
 */
package com.mobile.clean.boost;

import static com.mobile.clean.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Notification;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.eleven.clearlib.memory.MemoryStats;
import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.BoostActivity;
import com.mobile.clean.activity.CleanActivity;
import com.mobile.clean.activity.HomeActivity;
import com.mobile.clean.activity.NotifyListActivity;
import com.mobile.clean.activity.PermissionGuideActivity;
import com.mobile.clean.activity.PermissionGuideAppManagerActivity;
import com.mobile.clean.activity.SettingsActivity;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.core.BoostManager;
import com.mobile.clean.fragment.AdCompleteFragment;
import com.mobile.clean.fragment.BoostCompleteFragment;
import com.mobile.clean.fragment.BoostLoadingFragment;
import com.mobile.clean.util.NotificationHelper;
import com.mobile.clean.util.PreferenceStore;
import com.mobile.clean.util.StorageUtils;
import com.mobile.clean.views.BoostIconView;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/** Phone boost through BoostActivity, the resident notification, and BoostManager's rules. */
@RunWith(RobolectricTestRunner.class)
public class BoostTest {
    /**
     * Bytes in a mebibyte; APK lengths and expected boost sizes are multiples of it, e.g. 3 * MB
     * is 3145728 bytes.
     */
    private static final long MB = 1024 * 1024;
    /**
     * One minute in milliseconds, the unit of the usage-stats ages below.
     */
    private static final long MINUTE = 60000;
    private Application app;

    @Before
    public void setUp() {
        // Runs before anything reads PreferenceStore or BoostManager, so values written by another
        // test, such as the last boost time, do not carry over.
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Some tests route the computation scheduler to a TestScheduler; resetting keeps that hook
        // from reaching the next test.
        RxJavaPlugins.reset();
    }

    /** Installs a package with an APK file of the given size at its publicSourceDir. */
    private void install(String pkg, int uid, int flags, long apkSize) throws Exception {
        // The boost sizes asserted below equal these file lengths, so the file must exist at the
        // path given as publicSourceDir.
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (RandomAccessFile raf = new RandomAccessFile(apk, "rw")) {
            // setLength gives the file its size without writing any data.
            raf.setLength(apkSize);
        }
        PackageInfo info = TestSupport.pkg(pkg, null, null);
        // The scan checks uid and flags: in the last test the low-uid package and the FLAG_SYSTEM
        // package are left out of its results.
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.publicSourceDir = apk.getPath();
        TestSupport.install(info);
    }

    /** Usage stats of a package last used the given time ago, in a stats bucket that ended then. */
    private void used(String pkg, long agoMs) {
        // Passing agoMs twice makes the stats bucket close at the moment of last use.
        used(pkg, agoMs, agoMs);
    }

    private void used(String pkg, long agoMs, long bucketEndAgoMs) {
        // Timestamps are taken from the real clock, the same clock scanAfterBoost uses when it
        // writes last_boost_time.
        long now = System.currentTimeMillis();
        // The bucket opens ten minutes before the last use and closes bucketEndAgoMs ago. For
        // agoMs of 20 minutes and bucketEndAgoMs of 0, it spans from 30 minutes ago to now, with
        // the last use 20 minutes ago.
        shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE)).addUsageStats(
                UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder().setPackageName(pkg)
                        .setFirstTimeStamp(now - agoMs - 10 * MINUTE).setLastTimeStamp(now - bucketEndAgoMs)
                        .setLastTimeUsed(now - agoMs).build());
    }

    /** Waits for the condition while the main looper's clock runs (frames, animations). */
    private static void until(String what, java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // Each poll first moves the main looper 100 ms so posted frames and animations advance,
        // then checks the condition; the wait gives up after 15000 ms.
        TestSupport.waitFor(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.call();
        }, 15000);
    }

    private static Fragment page(FragmentActivity activity) {
        // The page the activity currently shows in its fragment container, or null if there is
        // none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    /** The views of the pages of the given type that the activity creates from now on. */
    private static List<View> pages(FragmentActivity activity, final Class<?> type) {
        final List<View> views = new ArrayList<>();
        // Must be called before the action that creates the pages. The false argument keeps the
        // callback to this manager's own fragments, not nested ones. The list fills as views are
        // created, so it keeps a page's view after the page itself is replaced.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(
                new FragmentManager.FragmentLifecycleCallbacks() {
                    @Override
                    public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                        if (type.isInstance(f)) {
                            views.add(v);
                        }
                    }
                }, false);
        return views;
    }

    private ShadowActivityManager activityManager() {
        return shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
    }

    @Test
    public void boostListsRecentAppsAndKillsTheCheckedOnes() throws Exception {
        // Three apps of 3, 5 and 7 MB. Gamma was last used two hours ago, outside the hour the
        // scan looks back, so only alpha and beta become rows.
        install("com.example.alpha", 10061, 0, 3 * MB);
        install("com.example.beta", 10062, 0, 5 * MB);
        install("com.example.gamma", 10063, 0, 7 * MB);
        used("com.example.alpha", MINUTE);
        used("com.example.beta", 2 * MINUTE);
        used("com.example.gamma", 120 * MINUTE);

        // The total cleaned size preference; the boost adds the released bytes to it.
        String total = "com.prdsff.veryclean.key_total_clean_size";
        PreferenceStore.getInstance().putLong(total, 1000);
        BoostActivity activity = Robolectric.buildActivity(BoostActivity.class,
                new Intent(app, BoostActivity.class).putExtra("progress", 63)).setup().get();
        assertEquals("63", text(activity, R.id.tvUsed));
        until("the scan", () -> activity.findViewById(R.id.llBottom).getVisibility() == View.VISIBLE);
        RecyclerView list = activity.findViewById(R.id.rvRunningApp);
        until("two rows", () -> list.getChildCount() == 2);
        assertEquals("2", text(activity, R.id.tvAppCount));
        // Both rows start checked: 3 MB + 5 MB = 8 MB.
        assertEquals(StorageUtils.formatSize(8 * MB), text(activity, R.id.tvBoostSize));
        View alphaRow = null;
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            String name = text(row, R.id.tvAppName);
            // Row order is not asserted, so each row is matched by its name.
            alphaRow = name.endsWith("alpha") ? row : alphaRow;
            assertEquals(name, StorageUtils.formatSize(name.endsWith("alpha") ? 3 * MB : 5 * MB),
                    text(row, R.id.tvCacheSzie));
        }
        // Clicking a row unchecks it, leaving only beta's 5 MB to boost.
        alphaRow.performClick();
        assertEquals(StorageUtils.formatSize(5 * MB), text(activity, R.id.tvBoostSize));

        // the rocket page is gone by the time "boosted" shows: keep the size it showed
        List<View> rocket = pages(activity, BoostCompleteFragment.class);
        activity.findViewById(R.id.btnBoost).performClick();
        // The hint text can be read only once the result page's view exists, hence both
        // conditions.
        until("boosted", () -> page(activity) instanceof AdCompleteFragment && text(activity, R.id.tvHint) != null);
        assertEquals(StorageUtils.formatSize(5 * MB),
                text(rocket.get(0), R.id.tvReleaseSize));
        assertEquals(app.getString(R.string.boosted), text(activity, R.id.tvHint));
        assertEquals(app.getString(R.string.complete_auto_clean_notification_title), text(activity, R.id.tv_title));
        // Only beta, the checked app, is killed: the shadow records it both as the
        // background-process kill and as force-stopped, while alpha stays untouched.
        assertEquals("com.example.beta", activityManager().getBackgroundPackage());
        assertTrue(activityManager().isPackageForceStopped("com.example.beta"));
        assertFalse(activityManager().isPackageForceStopped("com.example.alpha"));
        // 1000 + 5 * MB = 5243880.
        assertEquals(1000 + 5 * MB, PreferenceStore.getInstance().getLong(total, 0));

        // The boost just ran, and alpha and beta were both used before it, so a second launch goes
        // straight to the boosted page.
        BoostActivity again = Robolectric.buildActivity(BoostActivity.class).setup().get();
        until("boosted at once", () -> page(again) instanceof AdCompleteFragment && text(again, R.id.tvHint) != null);
        assertEquals(app.getString(R.string.boosted), text(again, R.id.tvHint));
    }

    @Test
    public void withoutUsageAccessTheGuideOpensAndReturningWithoutItCloses() throws Exception {
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        String usage = AppOpsManager.OPSTR_GET_USAGE_STATS;
        // Denies usage access for this app, which makes BoostActivity open the guide instead of
        // scanning.
        shadowOf(ops).setMode(usage, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        TestScheduler timer = new TestScheduler();
        // The guide's 2-second delay runs on the computation scheduler; the TestScheduler lets the
        // test release it with advanceTimeBy.
        RxJavaPlugins.setComputationSchedulerHandler(s -> timer);
        BoostActivity boost = Robolectric.buildActivity(BoostActivity.class).setup().get();
        ShadowActivity.IntentForResult guideIntent = shadowOf(boost).getNextStartedActivityForResult();
        assertEquals(PermissionGuideAppManagerActivity.class.getName(), guideIntent.intent.getComponent().getClassName());

        Activity guide = Robolectric.buildActivity(PermissionGuideAppManagerActivity.class, guideIntent.intent)
                .setup().get();
        assertTrue(text(guide, R.id.permissionGuideAppManagerDescription1).contains(app.getString(R.string.text_pho_sd)));
        guide.findViewById(R.id.permission_guide_appmanager_button).performClick();
        ShadowActivity.IntentForResult settings = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, settings.intent.getAction());
        // After 2 s on that timer plus a main-looper idle, the guide starts
        // PermissionGuideActivity over the settings screen.
        timer.advanceTimeBy(2, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PermissionGuideActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Cancelling in settings without granting access finishes the guide, and the guide's
        // cancelled result then finishes BoostActivity too.
        shadowOf(guide).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertTrue(guide.isFinishing());
        shadowOf(boost).receiveResult(guideIntent.intent, Activity.RESULT_CANCELED, null);
        assertTrue(boost.isFinishing());

        // granted on return: the scan runs (nothing used: "boosted"), and a later resume keeps that page
        ActivityController<BoostActivity> second = Robolectric.buildActivity(BoostActivity.class).setup();
        List<View> loading = pages(second.get(), BoostLoadingFragment.class);
        // Access is granted while the activity is away, before it receives the cancelled guide
        // result, so on return it scans instead of finishing.
        shadowOf(ops).setMode(usage, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        second.pause().stop();
        shadowOf(second.get()).receiveResult(shadowOf(second.get()).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        second.start().resume();
        // No usage stats exist in this test, so the scan lists nothing and the activity shows the
        // boosted page.
        timer.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(second.get().isFinishing());
        assertTrue(page(second.get()) instanceof AdCompleteFragment);
        // A further pause and resume must not rerun the scan: the loading page is created only
        // once.
        second.pause().resume();
        assertEquals(1, loading.size());
    }

    @Test
    public void residentNotificationDrawsTheMemoryIconAndOpensFiveScreens() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 1000 MB free of 4000 MB means 75 % in use, the figure the icon draws and the boost
        // button passes on.
        memory.totalMem = 4000 * MB;
        memory.availMem = 1000 * MB;
        activityManager().setMemoryInfo(memory);
        Notification notification = NotificationHelper.buildResidentNotification(app);
        // Exactly these two flags are set: the notification cannot be swiped away and stays
        // ongoing.
        assertEquals(Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT, notification.flags);

        // Applying the RemoteViews gives real views whose click handlers send the notification's
        // intents.
        View view = notification.contentView.apply(app, new FrameLayout(app));
        Bitmap icon = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.iv_boost)).getDrawable()).getBitmap();
        // The icon bitmap is 48 dp square, converted to pixels for the current density.
        int size = Math.round(48 * app.getResources().getDisplayMetrics().density);
        assertEquals(size + "x" + size, icon.getWidth() + "x" + icon.getHeight());
        // Robolectric's bitmaps keep no pixels: the icon's drawing is read off a canvas
        Canvas canvas = new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888));
        // A fresh BoostIconView drawn with the same used percent shows what the notification's
        // icon bitmap holds.
        new BoostIconView(app, MemoryStats.getUsedPercent()).draw(canvas);
        assertEquals("75%", shadowOf(canvas).getDrawnTextEvent(0).text);

        // buttons and screens pair by index: each click must start the activity at the same
        // position.
        int[] buttons = {R.id.iv_boost, R.id.iv_trash, R.id.iv_clean, R.id.iv_setting, R.id.iv_icon};
        Class<?>[] screens = {BoostActivity.class, NotifyListActivity.class, CleanActivity.class,
                SettingsActivity.class, HomeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            // Only the boost button, first in the arrays, carries the used percent as progress;
            // the others carry none, read as -1.
            assertEquals(i == 0 ? 75 : -1, started.getIntExtra("progress", -1));
        }
    }

    /** Collects what BoostManager reports: package and size of each item, and the end. */
    private static class Collector implements BoostManager.BoostListener {
        /**
         * A TreeMap keeps keys sorted, so keySet and toString come out in package order whatever
         * order the scan reports.
         */
        final Map<String, Long> items = new TreeMap<>();
        boolean finished;

        @Override
        public void onItem(AppEntry item) {
            // If a package were reported twice, only its last size would be kept.
            items.put(item.getPackageName(), item.getSize());
        }

        @Override
        public void onFinished(List<AppEntry> itemList) {
            finished = true;
        }

        Collector await() throws Exception {
            // Polls the finished flag for up to 5000 ms; onFinished must be called even when the
            // scan fails on an app.
            TestSupport.waitFor("BoostManager", () -> finished, 5000);
            return this;
        }
    }

    private static List<String> scanAfterBoost(long agoMs) throws Exception {
        // Sets the last boost to agoMs before now and then scans; returns the reported packages in
        // sorted order.
        PreferenceStore.getInstance().putLong("last_boost_time", System.currentTimeMillis() - agoMs);
        Collector scan = new Collector();
        BoostManager.getInstance().startBoostScan(scan);
        return new ArrayList<>(scan.await().items.keySet());
    }

    @Test
    public void scanHoldsOffThirtySecondsThenListsAppsUsedSinceTheLastBoostWithinTheHour() throws Exception {
        // Four 1 MB apps, last used 1 s, 20 min, 120 min and 20 min ago.
        install("com.example.now", 10071, 0, MB);
        install("com.example.earlier", 10072, 0, MB);
        install("com.example.old", 10073, 0, MB);
        install("com.example.idle", 10074, 0, MB);
        used("com.example.now", 1000);
        used("com.example.earlier", 20 * MINUTE);
        used("com.example.old", 120 * MINUTE);
        // its stats bucket is still open, but the app was last used before the boost
        used("com.example.idle", 20 * MINUTE, 0);

        // A boost 10 s ago is within the 30-second hold-off, so nothing is listed even though
        // "now" was used 1 s ago.
        assertEquals(Arrays.asList(), scanAfterBoost(10000));
        // With the boost 10 minutes ago, only the app used 1 s ago counts; "earlier" and "idle",
        // at 20 minutes, predate the boost.
        assertEquals(Arrays.asList("com.example.now"), scanAfterBoost(10 * MINUTE));
        // With the boost 90 minutes ago, the three apps used within the last hour are listed;
        // "old", at 120 minutes, is beyond the hour.
        assertEquals(Arrays.asList("com.example.earlier", "com.example.idle", "com.example.now"),
                scanAfterBoost(90 * MINUTE));
    }

    @Test
    public void scanThatFailsOnAnAppStillEnds() throws Exception {
        PackageInfo styled = TestSupport.pkg("com.example.styled", null, null);
        styled.applicationInfo.uid = 10075;
        // The label is a SpannableString rather than a plain String, and the scan fails on this
        // app.
        styled.applicationInfo.nonLocalizedLabel = new SpannableString("Styled");
        TestSupport.install(styled);
        used("com.example.styled", MINUTE);
        Collector scan = new Collector();
        BoostManager.getInstance().startBoostScan(scan);
        // The failing app is not reported, yet onFinished still runs.
        assertTrue(scan.await().items.isEmpty());
    }

    @Test
    public void scanSkipsLowUidsThisAppSystemAndMissingAppsAndHalvesApksOver200Mb() throws Exception {
        // The 150 MB APK is reported as is; the 300 MB APK is over 200 MB and is reported halved,
        // at 150 MB.
        install("com.example.mid", 10081, 0, 150 * MB);
        install("com.example.huge", 10082, 0, 300 * MB);
        // uid 500 is below the uids the scan accepts, and the next app has FLAG_SYSTEM; both are
        // skipped.
        install("com.example.root", 500, 0, MB);
        install("com.example.system", 10083, ApplicationInfo.FLAG_SYSTEM, MB);
        // "com.example.gone" has usage stats but no installed package, and the app's own package
        // is used too; neither is listed.
        for (String pkg : new String[]{"com.example.mid", "com.example.huge", "com.example.root",
                "com.example.system", "com.example.gone", app.getPackageName()}) {
            used(pkg, MINUTE);
        }
        Collector scan = new Collector();
        BoostManager.getInstance().startBoostScan(scan);
        // TreeMap order puts huge before mid.
        assertEquals("{com.example.huge=" + 150 * MB + ", com.example.mid=" + 150 * MB + "}",
                scan.await().items.toString());
    }
}
