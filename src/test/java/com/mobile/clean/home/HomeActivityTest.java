/*
 * Robolectric tests of the home screen, run against a faked device: setUp fixes memory at 4 GiB
 * with 1 GiB free, mounts external storage and registers block counts for the external, data and
 * system volumes. Each test then builds HomeActivity, reads the private fields of the memory and
 * storage cards by reflection, clicks tiles and menu items, and pops the shadow application's
 * queue of started activities to see which screen opened. The launch helper starts HomeActivity
 * with pageName extras to check which redirects it honors.
 */
package com.mobile.clean.home;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.AppManagerActivity;
import com.mobile.clean.activity.BoostActivity;
import com.mobile.clean.activity.CleanActivity;
import com.mobile.clean.activity.HomeActivity;
import com.mobile.clean.activity.NotifyListActivity;
import com.mobile.clean.activity.PermissionGuideAppManagerActivity;
import com.mobile.clean.activity.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Total 4 GiB with 1 GiB available makes memory (4 − 1) / 4 = 75% used, the figure the
        // memory card and the boost screen are both expected to show.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4L << 30;
        info.availMem = 1L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 4096-byte blocks: external 8000000 total / 2000000 available (more free, held back), data 1000000 / 500000;
        // the read-only system partition is no user storage
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8000000, 4000000, 2000000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 500000, 500000);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 300000, 0, 0);
    }

    @Test
    public void homeShowsDeviceFiguresOpensEachScreenAndLeavesOnConfirmedBack() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The card text is a label and the total memory, so 4 GiB prints as 4.00GB.
        assertEquals("Memory\n4.00GB", card(home, 0, "showText"));
        assertEquals(75, (int) card(home, 0, "targetProgress"));
        // The storage total adds the external and data volumes: (8000000 + 1000000) × 4096 bytes ≈
        // 34.33 units of 2^30 bytes. The used share counts available blocks, not free ones: 1 −
        // (2000000 + 500000) / 9000000 ≈ 72%.
        assertEquals("Storage\n34.33GB", card(home, 1, "showText"));
        assertEquals(72, (int) card(home, 1, "targetProgress"));

        assertOpens(home, R.id.ll_junkfiles_layout, CleanActivity.class);
        // The boost screen receives the memory percentage as its progress extra.
        assertEquals(75, assertOpens(home, R.id.ll_phoneboost_layout, BoostActivity.class)
                .getIntExtra("progress", -1));
        assertOpens(home, R.id.ll_quietnotification_layout, NotifyListActivity.class);
        assertOpens(home, R.id.ll_appmanager_layout, AppManagerActivity.class);
        ((ViewGroup) home.findViewById(R.id.vpUseage)).getChildAt(1).performClick();
        assertEquals(CleanActivity.class.getName(), next().getComponent().getClassName());

        Toolbar actionBar = home.findViewById(R.id.action_bar);
        // performIdentifierAction returns true only if the menu item was found and handled.
        assertTrue(actionBar.getMenu().performIdentifierAction(R.id.action_setting, 0));
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());

        // The first back only asks for confirmation. Idling the main looper lets the confirmation
        // bar appear, and the activity finishes only when the bar's action is tapped.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(home.isFinishing());
        home.findViewById(R.id.snackbar_action).performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void redirectOpensOnlyActivitiesOfThisPackageAndOnlyWebUrls() {
        // A pageName that names an activity class of this package starts that activity, and the
        // remaining extras are passed on.
        Intent page = launch("pageName", SettingsActivity.class.getName(), "click_from", "push");
        assertEquals(SettingsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("push", page.getStringExtra("click_from"));
        // Classes outside the package, classes that are not activities, and unknown names start
        // nothing.
        for (String other : new String[]{"java.lang.String", "android.app.Activity",
                "com.mobile.clean.util.Logger", "com.mobile.clean.activity.NoSuchActivity"}) {
            assertNull(other, launch("pageName", other, "k", "v"));
        }
        // redirectBrowser opens a view intent for http and https URLs only, and the scheme is
        // matched regardless of case.
        for (String url : new String[]{"https://example.com/a?b=1", "HTTP://example.com"}) {
            Intent view = launch("pageName", "redirectBrowser", "url", url);
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }
        // Other schemes, or a URL without a scheme, start nothing.
        for (String url : new String[]{"javascript:alert(1)", "example.com", ""}) {
            assertNull(url, launch("pageName", "redirectBrowser", "url", url));
        }
    }

    @Test
    public void storageCardCountsTheDataVolumeAloneWithoutExternalStorage() {
        // With external storage unmounted, only the data volume counts: 1000000 × 4096 bytes ≈
        // 3.81 units of 2^30 bytes, and half its blocks are available, so 50%.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals("Storage\n3.81GB", card(home, 1, "showText"));
        assertEquals(50, (int) card(home, 1, "targetProgress"));
    }

    @Test
    public void appManagerTileAsksForUsageAccessFirst() {
        // With usage-stats access refused for this app, the app manager tile must send the user to
        // the guide screen instead.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Intent guide = assertOpens(home, R.id.ll_appmanager_layout, PermissionGuideAppManagerActivity.class);
        // The guide is the only screen started; the app manager itself is not opened behind it.
        assertNull(next());
        PermissionGuideAppManagerActivity page = Robolectric.buildActivity(PermissionGuideAppManagerActivity.class, guide)
                .setup().get();
        assertEquals("App Manager", page.getSupportActionBar().getTitle());
    }

    /**
     * Builds a home launch from key/value pairs, so extras must come in pairs. It asserts that at
     * most one activity was started and returns that activity, or null when none was.
     */
    private Intent launch(String... extras) {
        Intent intent = new Intent(app, HomeActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildActivity(HomeActivity.class, intent).setup();
        Intent started = next();
        assertNull(next());
        return started;
    }

    /**
     * Pops the oldest recorded activity start. It returns null once the queue is empty, which the
     * tests use to prove nothing else was started.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Clicks a tile and checks that the next started activity targets the given screen.
     */
    private Intent assertOpens(HomeActivity home, int tile, Class<?> screen) {
        home.findViewById(tile).performClick();
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Reads a private field of the circular progress view on one pager page by reflection; page 0
     * is memory and page 1 is storage.
     */
    private static Object card(HomeActivity home, int page, String field) {
        ViewGroup pager = home.findViewById(R.id.vpUseage);
        return ReflectionHelpers.getField(pager.getChildAt(page).findViewById(R.id.circle_progress), field);
    }
}
