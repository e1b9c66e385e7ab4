/*
 * Exercises RemindManager.checkRemind directly and reads its effects. Each test sets the last
 * clean and boost times in PreferenceStore, and where needed RemindState rows and BoostManager's
 * scanned apps. It then calls check, which backdates RemindManager's private lastCheckTime, runs
 * the check and drains the main looper. Results are read from the shadow NotificationManager (259
 * clean, 260 boost), from today's RemindRecord rows and from BoostManager's results. Together the
 * tests cover the 30 s throttle, silence while an activity is counted, the 24 h thresholds with
 * clean ahead of boost, enabled positions running their action, and the 4 h re-enable.
 */
package com.mobile.clean.remind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;

import com.mobile.clean.DateFormatHelper;
import com.mobile.clean.MainApplication;
import com.mobile.clean.TestSupport;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.bean.RemindRecord;
import com.mobile.clean.bean.RemindState;
import com.mobile.clean.core.BoostManager;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.util.PreferenceStore;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

/** RemindManager.checkRemind's rules; its worker runs in line so that "nothing shown" is final. */
@RunWith(RobolectricTestRunner.class)
public class RemindRulesTest {
    private static final long DAY = 24 * 3600000L;
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        MainApplication.activityCount = 0;
        // Work that RxJava would start on Schedulers.newThread runs synchronously in the caller
        // instead, so a "nothing shown" assertion cannot pass merely because the worker has not
        // finished yet.
        RxJavaPlugins.setNewThreadSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        // RxJavaPlugins is static; without the reset the trampoline hook would carry over into
        // later test classes in the same JVM.
        RxJavaPlugins.reset();
    }

    /**
     * Both arguments are ages in ms: lastRuns(DAY, 0) means cleaned a day ago and boosted just
     * now.
     */
    private void lastRuns(long cleanAgo, long boostAgo) {
        long now = System.currentTimeMillis();
        PreferenceStore.getInstance().putLong("last_clean_time", now - cleanAgo);
        PreferenceStore.getInstance().putLong("last_boost_time", now - boostAgo);
    }

    /** Checks as if the last accepted check was ago ms before. */
    private void check(String position, long ago) {
        // lastCheckTime is private with no setter, so reflection sets it; ago 40000 puts the
        // previous check 40 s back, past the 30 s throttle, while 29000 lands inside it.
        ReflectionHelpers.setField(RemindManager.getInstance(), "lastCheckTime", System.currentTimeMillis() - ago);
        RemindManager.getInstance().checkRemind(app, position);
        // Runs what the check posted to the main looper, such as the notification, before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<RemindRecord> records() {
        return LitePal.where("date = ?", DateFormatHelper.formatCurrentDate()).find(RemindRecord.class);
    }

    private int enable(String position) {
        // get(0) throws if no row exists for the position, so callers save one first with
        // saveState.
        return LitePal.where("position = ?", position).find(RemindState.class).get(0).getEnable();
    }

    private void scannedGameAndEnabledBoost() {
        // An enabled detBoost row plus one scanned app are the inputs the detBoost action needs to
        // produce a result.
        saveState("detBoost", 1);
        AppEntry game = new AppEntry();
        game.setPackageName("com.example.game");
        BoostManager.getInstance().setScannedApps(Collections.singletonList(game));
    }

    private void saveState(String position, int enable) {
        RemindState state = new RemindState();
        state.setPosition(position);
        state.setEnable(enable);
        // Fails at once if the fixture row was not written, rather than later with a confusing
        // assertion.
        assertTrue(state.save());
    }

    @Test
    public void atMostOneCheckIn30Seconds() {
        // Both runs two days old, so a reminder is due on every check that passes the throttle.
        lastRuns(2 * DAY, 2 * DAY);
        check("lockscreen_off", 40000);
        assertEquals(1, shadowOf(nm).size());
        // Clears the first notification so that size() counts only what the later checks post.
        nm.cancelAll();
        // 29 s since the accepted check: rejected, so there is no notification and no new record.
        check("lockscreen_on", 29000);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1, records().size());
        // 31 s: accepted again, and the second shown reminder makes the second record of the day.
        check("lockscreen_on", 31000);
        assertEquals(1, shadowOf(nm).size());
        assertEquals(2, records().size());
    }

    @Test
    public void nothingWhileTheAppIsInTheForeground() {
        lastRuns(2 * DAY, 2 * DAY);
        scannedGameAndEnabledBoost();
        // One open activity makes the app foreground; both the notification check and the detBoost
        // action are suppressed, so nothing is posted, logged or prepared.
        MainApplication.activityCount = 1;
        check("lockscreen_off", 40000);
        check("detBoost", 40000);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, records().size());
        assertEquals(0, BoostManager.getInstance().getResults().size());
    }

    @Test
    public void cleanWinsOverBoostAfter24Hours() {
        // A minute short of 24 h for both: neither reminder is due.
        lastRuns(DAY - 60000, DAY - 60000);
        check("lockscreen_off", 40000);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, records().size());

        // A minute past 24 h for both: only the clean reminder (259) is shown, and its showTime
        // lies between before and now.
        lastRuns(DAY + 60000, DAY + 60000);
        long before = System.currentTimeMillis();
        check("lockscreen_off", 40000);
        assertNotNull(shadowOf(nm).getNotification(259));
        assertEquals(1, shadowOf(nm).size());
        RemindRecord record = records().get(0);
        assertEquals("clean", record.getPosition());
        assertTrue(record.getShowTime() >= before && record.getShowTime() <= System.currentTimeMillis());

        nm.cancelAll();
        // Clean just done and boost over a day old: the boost reminder (260) is shown and logged
        // as the second record of the day.
        lastRuns(60000, DAY + 60000);
        check("lockscreen_off", 40000);
        assertNotNull(shadowOf(nm).getNotification(260));
        assertEquals(1, shadowOf(nm).size());
        assertEquals("boost", records().get(1).getPosition());
    }

    /** An enabled position runs its action instead of a notification; detBoost prepares the apps to kill. */
    @Test
    public void enabledPositionRunsItsAction() {
        lastRuns(2 * DAY, 2 * DAY);
        scannedGameAndEnabledBoost();
        // detBoost is enabled, so instead of a notification the check fills BoostManager's results
        // from the scanned apps and writes no record.
        check("detBoost", 40000);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(0, records().size());
        assertEquals("com.example.game", BoostManager.getInstance().getResults().get(0).getPackageName());
    }

    /** Positions turned off are turned on again by a check at most every 4 h. */
    @Test
    public void disabledPositionsAreEnabledAgainEvery4Hours() {
        // Last runs are now, so no reminder is due and only the re-enable rule acts.
        lastRuns(0, 0);
        saveState("lockscreen_off", 0);
        // No recent last_check_remind_time is stored, so this check switches the disabled row back
        // on.
        check("lockscreen_off", 40000);
        assertEquals(1, enable("lockscreen_off"));

        ContentValues off = new ContentValues();
        off.put("enable", 0);
        // Turns the row off again directly in the database, bypassing RemindManager.
        LitePal.updateAll(RemindState.class, off, "position = ?", "lockscreen_off");
        // The last re-enable pass is set 3 h back, inside the 4 h interval, so this check must
        // leave the row disabled.
        PreferenceStore.getInstance().putLong("last_check_remind_time", System.currentTimeMillis() - 3 * 3600000L);
        check("lockscreen_off", 40000);
        assertEquals(0, enable("lockscreen_off"));
    }
}
