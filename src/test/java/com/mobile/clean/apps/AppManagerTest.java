/*
 * Robolectric tests of AppManagerActivity's three-tab list of installed apps. They check which
 * packages each tab shows and in what order, the details dialog and its uninstall intent, the
 * removal of a package on a broadcast, sizes reported through StorageStatsManager, name ordering,
 * and a package list that cannot be read. Each test installs fake packages with install and opens
 * the activity with start, which waits for tab 2's list to exist and the pb spinner to hide. Rows
 * are read through list and row, which force a layout so the view holders exist.
 */
package com.mobile.clean.apps;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.AppManagerActivity;
import com.mobile.clean.bean.AppInfo;
import com.mobile.clean.fragment.AppListFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {
    /**
     * DAY is one day in ms and T0 a fixed base time; lastUpdateTime values are T0 plus whole days.
     */
    private static final long DAY = 86400000L;
    private static final long T0 = 1700000000000L;

    /** A device that reports each app's storage: (uid % 100) MB of code plus 512 KB of data. */
    @Implements(StorageStatsManager.class)
    public static class ReportingStorageStats extends ShadowStorageStatsManager {
        @Implementation
        protected StorageStats queryStatsForUid(UUID uuid, int uid) {
            StorageStats stats = new StorageStats();
            // Example: uid 10107 gives 7 MB of code plus 0.5 MB of data, shown as "7.5MB"; uid
            // 10130 gives "30.5MB".
            stats.codeBytes = (uid % 100) * 1024L * 1024L;
            stats.dataBytes = 512 * 1024;
            return stats;
        }
    }

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
    }

    @Test
    public void listsUserAppsShowsDetailsUninstallsAndDropsRemovedOne() throws Exception {
        install("com.example.zoo", "Zoo", T0 + 3 * DAY, 10101, 0);
        install("com.example.alpha", "Alpha", T0 + DAY, 10102, 0);
        install("com.tencent.mm", "微信", T0 + 2 * DAY, 10103, 0);
        install("com.example.baidu", "baidu", T0, 10104, 0);
        // A system-flagged package, expected on none of the tabs.
        install("com.android.phone", "Phone", T0, 1001, ApplicationInfo.FLAG_SYSTEM);
        AppManagerActivity activity = start();

        // Tab 0 runs from the oldest lastUpdateTime to the newest, tab 2 by name, and tab 1 is
        // compared only as a set because no sizes arrive to order it.
        assertEquals(asList("baidu", "Alpha", "微信", "Zoo"), names(activity, 0));
        assertEquals(new HashSet<>(asList("baidu", "Alpha", "微信", "Zoo")), new HashSet<>(names(activity, 1)));
        assertEquals(asList("Alpha", "baidu", "微信", "Zoo"), names(activity, 2));

        row(activity, 0, 2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("微信", text(dialog.findViewById(R.id.tvAppName)));
        // The version "1.3" comes from install: uid 10103 % 10 = 3.
        assertEquals("  1.3", text(dialog.findViewById(R.id.tvVersion)));
        assertEquals("Size:  0B", text(dialog.findViewById(R.id.tvSize)));
        // The expected date is formatted with the same pattern in the default locale and time
        // zone, so the check holds on any host.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(T0 + 2 * DAY));
        assertEquals("Updated:  " + date, text(dialog.findViewById(R.id.tvDate)));
        assertEquals("Package:  com.tencent.mm", text(dialog.findViewById(R.id.tvpkg)));
        dialog.findViewById(R.id.btnUninstall).performClick();
        Intent uninstall = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:com.tencent.mm"), uninstall.getData());
        assertFalse(dialog.isShowing());

        // A removal broadcast with a package: URI; idling delivers it so the lists update before
        // the checks.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.tencent.mm")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList("baidu", "Alpha", "Zoo"), names(activity, 0));
        assertEquals(new HashSet<>(asList("baidu", "Alpha", "Zoo")), new HashSet<>(names(activity, 1)));
        assertEquals(asList("Alpha", "baidu", "Zoo"), names(activity, 2));
        // The host reports no sizes: every row keeps its spinner.
        for (int tab = 0; tab < 3; tab++) {
            for (int i = 0; i < 3; i++) {
                assertEquals(View.VISIBLE, row(activity, tab, i).findViewById(R.id.progress_size).getVisibility());
            }
        }
    }

    @Test
    @Config(shadows = ReportingStorageStats.class)
    public void sizesTheDeviceReportsOrderSecondTabAndFillEachRow() throws Exception {
        install("com.example.a", "A", T0, 10107, 0);
        install("com.example.b", "B", T0 + DAY, 10102, 0);
        install("com.example.c", "C", T0 + 2 * DAY, 10130, 0);
        install("com.example.d", "D", T0 + 3 * DAY, 10105, 0);
        final AppManagerActivity activity = start();
        // Waits until no row on any tab still shows its spinner, which means every size has
        // reached every tab.
        TestSupport.waitFor("sizes", () -> {
            for (int tab = 0; tab < 3; tab++) {
                for (int i = 0; i < 4; i++) {
                    if (row(activity, tab, i).findViewById(R.id.progress_size).getVisibility() == View.VISIBLE) {
                        return false;
                    }
                }
            }
            return true;
        }, 5000);

        // Tab 1 runs from smallest to largest: B (uid 10102) 2.5 MB, D 5.5, A 7.5, C 30.5.
        assertEquals(asList("B", "D", "A", "C"), names(activity, 1));
        assertEquals(asList("2.5MB", "5.5MB", "7.5MB", "30.5MB"), sizes(activity, 1));
        assertEquals(asList("A", "B", "C", "D"), names(activity, 0));
        // Tab 0 keeps its update-time order, with each row showing its own size.
        assertEquals(asList("7.5MB", "2.5MB", "30.5MB", "5.5MB"), sizes(activity, 0));
    }

    @Test
    public void nameOrderTrimsBlanksAndComparesPinyinWithLetters() throws Exception {
        // Starts with an ideographic space, which the name order must trim.
        install("com.example.zoo", "\u3000Zoo", T0, 10101, 0);
        install("com.eg.alipay", "支付宝", T0, 10102, 0);
        install("com.example.pw", "1Password", T0, 10103, 0);
        install("com.tencent.mm", "微信", T0, 10104, 0);
        install("com.example.apple", "apple", T0, 10105, 0);
        AppManagerActivity activity = start();

        // by initial: a Latin name by its first letter, a Chinese one by the pinyin of its first character
        assertEquals(asList("1Password", "apple", "微信", "Zoo", "支付宝"), names(activity, 2));
    }

    @Test
    public void aSizeThatReachesATabBeforeItsListIsOnlyStored() {
        // No assertion: the test passes as long as passing a size to a fragment that has no view
        // yet does not throw.
        AppInfo app = new AppInfo();
        app.setPackname("com.example.early");
        AppListFragment tab = new AppListFragment();
        tab.setApps(1, asList(app));
        app.setPkgSize(2048);
        tab.updateAppSize(app);
    }

    /** A device whose package list cannot be read, as with very many apps. */
    @Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
    public static class UnreadablePackages extends ShadowApplicationPackageManager {
        @Implementation
        @Override
        public List<PackageInfo> getInstalledPackages(int flags) {
            throw new RuntimeException("package list too large");
        }
    }

    @Test
    @Config(shadows = UnreadablePackages.class)
    public void unreadablePackageListStopsTheSpinner() throws Exception {
        AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        TestSupport.waitFor("spinner stops", () -> activity.findViewById(R.id.pb).getVisibility() != View.VISIBLE, 5000);
    }

    private static void install(String pkg, String label, long updated, int uid, int flags) {
        // The version is "1." followed by the uid's last digit, and the dialog shows it.
        PackageInfo info = TestSupport.pkg(pkg, label, "1." + (uid % 10));
        info.lastUpdateTime = updated;
        info.applicationInfo.uid = uid;
        info.applicationInfo.flags = flags;
        info.applicationInfo.dataDir = "/data/data/" + pkg;
        // The chained assignment sets sourceDir and publicSourceDir to the same path.
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = "/data/app/" + pkg + "/base.apk";
        TestSupport.install(info);
    }

    private static AppManagerActivity start() throws Exception {
        final AppManagerActivity activity = Robolectric.buildActivity(AppManagerActivity.class).setup().get();
        // Tab 2's fragment existing and pb no longer visible together mean the lists have been
        // filled.
        TestSupport.waitFor("app list", () -> list(activity, 2) != null
                && activity.findViewById(R.id.pb).getVisibility() != View.VISIBLE, 5000);
        return activity;
    }

    private static RecyclerView list(AppManagerActivity activity, int tab) {
        Fragment fragment = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pagerFragmentTask + ":" + tab);
        // The fragment's root view is the RecyclerView itself; any other root fails this cast.
        return fragment == null ? null : (RecyclerView) fragment.getView();
    }

    private static View row(AppManagerActivity activity, int tab, int position) {
        RecyclerView list = list(activity, tab);
        // Measures and lays out the list on every call so its rows get bound; rows past the 1600
        // px height have no holder, and itemView then throws.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> names(AppManagerActivity activity, int tab) {
        return texts(activity, tab, R.id.app_name);
    }

    private static List<String> sizes(AppManagerActivity activity, int tab) {
        return texts(activity, tab, R.id.app_size);
    }

    private static List<String> texts(AppManagerActivity activity, int tab, int id) {
        List<String> texts = new ArrayList<>();
        // The adapter count sets how many rows are read, and each row is laid out again through
        // row.
        for (int i = 0; i < list(activity, tab).getAdapter().getItemCount(); i++) {
            texts.add(text(row(activity, tab, i).findViewById(id)));
        }
        return texts;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
