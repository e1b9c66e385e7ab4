/*
 * Opens the remind screens directly with Robolectric and checks what each one does. The low-power
 * screen shows the level from the last battery broadcast and closes only through its countdown
 * view. DetailCleanActivity lists the prepared apps or the collected notifications, kills or
 * cancels them, and then shows the result panel. Its menu popup disables the reminder and closes
 * the screen. detail() builds the screen and checks the list size, and finishList() then advances
 * the main looper so the clean can complete.
 */
package com.mobile.clean.remind;

import static com.mobile.clean.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mobile.clean.MainApplication;
import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.DetailCleanActivity;
import com.mobile.clean.activity.LowPowerRemindActivity;
import com.mobile.clean.bean.AppEntry;
import com.mobile.clean.bean.NotifyItem;
import com.mobile.clean.bean.RemindState;
import com.mobile.clean.core.BoostManager;
import com.mobile.clean.service.NotifyManagerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;

/** The remind screens Home's pageName redirect opens. */
@RunWith(RobolectricTestRunner.class)
public class RemindScreensTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        MainApplication.activityCount = 0;
        // notificationList is static and survives between tests, so it is emptied before each one.
        NotifyManagerService.notificationList.clear();
        app = RuntimeEnvironment.getApplication();
    }

    /** Opens the screen and checks it lists count items before its clean starts removing them. */
    private DetailCleanActivity detail(String type, int count) {
        // type selects which list the screen shows, either detBoost or detNotify.
        Intent intent = new Intent(app, DetailCleanActivity.class).putExtra("com.prdsff.veryclean.extra_type", type);
        ActivityController<DetailCleanActivity> controller = Robolectric.buildActivity(DetailCleanActivity.class, intent)
                .create().start().postCreate(null).resume();
        RecyclerView list = controller.get().findViewById(R.id.recyclerview);
        assertEquals(count, list.getAdapter().getItemCount());
        return controller.visible().get();
    }

    private static void finishList(Activity activity) {
        // Advances the main looper by 2 s so that the delayed work of the clean runs before the
        // result panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_clean_result).getVisibility());
    }

    @Test
    public void lowPowerScreenShowsTheBroadcastLevel() {
        // Level 30 on a scale of 200 is 15%, the figure expected below, so the screen divides
        // level by scale instead of showing the raw level.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 200));
        // Delivers the battery broadcast to its receivers before the activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        LowPowerRemindActivity activity = Robolectric.buildActivity(LowPowerRemindActivity.class).setup().get();
        assertEquals("Battery is low: 15%", text(activity, R.id.tv_desc));
        // Back is ignored and the screen stays open; only a click on countdownview finishes it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.countdownview).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void boostScreenKillsThePreparedApps() throws Exception {
        AppEntry game = new AppEntry();
        game.setPackageName("com.example.game");
        game.setAppName("Game");
        BoostManager.getInstance().setScannedApps(Collections.singletonList(game));
        // prepareResults turns the one scanned app into the results the detBoost screen lists,
        // hence a count of 1.
        BoostManager.getInstance().prepareResults();
        DetailCleanActivity activity = detail("detBoost", 1);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The kill happens asynchronously, so it is polled for up to 5 s; the shadow records
        // force-stopped packages.
        TestSupport.waitFor("kill", () -> shadowOf(am).isPackageForceStopped("com.example.game"), 5000);
        // The shadow also keeps the package last passed to killBackgroundProcesses, so both kill
        // calls were made for the game.
        assertEquals("com.example.game", shadowOf(am).getBackgroundPackage());
        finishList(activity);
        assertEquals("Boost successful", text(activity, R.id.tvHint));
    }

    @Test
    public void notifyScreenCancelsTheCollectedNotifications() {
        // Two notifications from one app, so the screen should list 2 items.
        for (String title : new String[]{"Hi", "Sale"}) {
            NotifyItem item = new NotifyItem();
            item.setPackageName("com.example.chat");
            item.setTitle(title);
            NotifyManagerService.notificationList.add(item);
        }
        DetailCleanActivity activity = detail("detNotify", 2);
        // The screen clears them by starting NotifyManagerService with action 2; only the intent
        // is checked here, not the service's work.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotifyManagerService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("action", 0));
        finishList(activity);
        assertEquals("All cleaned up", text(activity, R.id.tvHint));
    }

    @Test
    public void popupTurnsTheReminderOffAndCloses() throws Exception {
        // An enabled detBoost row for the popup to switch off; with no scanned apps the list is
        // empty, hence the count of 0.
        RemindState state = new RemindState();
        state.setPosition("detBoost");
        state.setEnable(1);
        state.save();
        DetailCleanActivity activity = detail("detBoost", 0);
        // Back does not close this screen either.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.fl_more).performClick();
        // fl_more opens a PopupWindow, and its tv_enable item both closes the screen and disables
        // the reminder.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_enable).performClick();
        assertTrue(activity.isFinishing());
        // The database write happens asynchronously, so this polls until no enabled detBoost row
        // is left.
        TestSupport.waitFor("disabled", () -> LitePal.where("enable = ? and position = ?", "1", "detBoost")
                .find(RemindState.class).isEmpty(), 5000);
    }
}
