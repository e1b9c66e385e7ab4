/*
 * End-to-end Robolectric tests of the notification cleaner. NotifyListActivity asks for
 * notification-listener access and then sends start requests to NotifyManagerService; deliver
 * passes those requests to the service by hand, and the service's results come back to the list
 * screen. setUp clears the static state these pieces share and installs two labelled packages.
 * note and sbn build the notifications fed to the shadow listener and are reused by
 * NotifyServiceRulesTest. The tests cover listing and clearing, the empty list, and the path
 * through the listener settings when access is missing.
 */
package com.mobile.clean.notify;

import static com.mobile.clean.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mobile.clean.MainApplication;
import com.mobile.clean.R;
import com.mobile.clean.TestSupport;
import com.mobile.clean.activity.NotifyListActivity;
import com.mobile.clean.activity.PermissionGuideActivity;
import com.mobile.clean.fragment.AdCompleteFragment;
import com.mobile.clean.fragment.NotifyListFragment;
import com.mobile.clean.service.NotifyManagerService;
import com.mobile.clean.util.RxBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationListenerService;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/** The notification cleaner from NotifyListActivity through NotifyManagerService and back. */
@RunWith(RobolectricTestRunner.class)
public class NotifyCleanTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // Clears static state: the bus instance, NotificationManagerCompat's cached listener lists
        // (so the secure setting is read again), and the service's list and connection flag.
        ReflectionHelpers.setStaticField(RxBus.class, "sInstance", null);
        ReflectionHelpers.setStaticField(NotificationManagerCompat.class, "sEnabledNotificationListeners", null);
        ReflectionHelpers.setStaticField(NotificationManagerCompat.class, "sEnabledNotificationListenerPackages", new HashSet<String>());
        NotifyManagerService.notificationList.clear();
        NotifyManagerService.isListenerConnected = false;
        MainApplication.activityCount = 0;
        app = RuntimeEnvironment.getApplication();
        // The installed labels become the content column of each listed row.
        TestSupport.install("com.chat.app", "Chat");
        TestSupport.install("com.mail.app", "Mail");
    }

    /**
     * Builds a notification on channel "c" with the given title and ticker, then ORs in extra
     * flags such as FLAG_NO_CLEAR.
     */
    static Notification note(String title, String ticker, int flags) {
        Notification n = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setContentTitle(title).setTicker(ticker).build();
        n.flags |= flags;
        return n;
    }

    /** Posted 5 min ago by the app's clock (the framework's differs under Robolectric). */
    static StatusBarNotification sbn(String pkg, int id, Notification n) {
        // The last argument sets the post time 300000 ms, five minutes, before now.
        return new StatusBarNotification(pkg, pkg, id, null, 10001, 0, 0, n, Process.myUserHandle(),
                System.currentTimeMillis() - 300000);
    }

    private void grantAccess() {
        // Putting the service's flattened component into this secure setting is what marks
        // notification access as granted.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotifyManagerService.class).flattenToString());
    }

    /** Hands the request the app sent to NotifyManagerService to the service. */
    private void deliver(ServiceController<NotifyManagerService> service, int action) {
        // Pops the queued service start and checks that it targets the service with the expected
        // action. It then runs the intent as a start command whose startId equals the action, and
        // idling 50 ms lets posted results reach the screen.
        Intent sent = shadowOf(app).getNextStartedService();
        assertEquals(NotifyManagerService.class.getName(), sent.getComponent().getClassName());
        assertEquals(action, sent.getIntExtra("action", 0));
        service.withIntent(sent).startCommand(0, action);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    @Test
    public void listsOtherAppsClearableNotificationsAndClearsThem() throws Exception {
        grantAccess();
        ActivityController<NotifyListActivity> ac = Robolectric.buildActivity(NotifyListActivity.class).setup();
        Activity activity = ac.get();
        // Opening the list asks for the listener to be rebound exactly once.
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
        ServiceController<NotifyManagerService> service = Robolectric.buildService(NotifyManagerService.class).create();
        ShadowNotificationListenerService bar = shadowOf(service.get());
        bar.addActiveNotification(sbn("com.chat.app", 1, note("Alice", "Alice: hi", 0)));
        bar.addActiveNotification(sbn("com.chat.app", 2, note(null, "New message", 0)));
        bar.addActiveNotification(sbn("com.mail.app", 1, note("Inbox", null, 0)));
        // A notification from the app's own package and a FLAG_NO_CLEAR one are added to show that
        // both are left out.
        bar.addActiveNotification(app.getPackageName(), 3, note("Own", null, 0));
        bar.addActiveNotification("com.mail.app", 4, note("Syncing", null, Notification.FLAG_NO_CLEAR));
        deliver(service, 1);

        RecyclerView list = activity.findViewById(R.id.recyerView_notify);
        List<String> rows = new ArrayList<>();
        // Each row shows the title (or the ticker when there is no title), the app label and the
        // age, and carries an icon.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            assertNotNull(((ImageView) row.findViewById(R.id.app_icon)).getDrawable());
            rows.add(text(row, R.id.tv_title) + "/" + text(row, R.id.tv_content) + "/" + text(row, R.id.tvTime));
        }
        // Five minutes matches the post time that sbn sets.
        String now = app.getString(R.string.minutes_before, 5L);
        assertEquals("[Alice/Chat/" + now + ", New message/Chat/" + now + ", Inbox/Mail/" + now + "]", rows.toString());
        View clear = activity.findViewById(R.id.btn_clear);
        assertEquals(View.VISIBLE, clear.getVisibility());

        // Clearing ends on the completion fragment. Each check idles the looper 100 ms, for up to
        // 5000 ms in all.
        clear.performClick();
        TestSupport.waitFor("all cleaned", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return fragment(ac) instanceof AdCompleteFragment;
        }, 5000);
        // The clear then asks the service for action 2, which cancels every active notification.
        deliver(service, 2);
        assertEquals(0, service.get().getActiveNotifications().length);
        assertEquals(app.getString(R.string.all_cleaned), text(activity.findViewById(android.R.id.content), R.id.tvHint));
        assertEquals(app.getString(R.string.complete_auto_clean_title), text(activity.findViewById(R.id.llFunctionContainer), R.id.tv_title));
    }

    /**
     * The fragment in the container; it is null while access has not been granted.
     */
    private static Object fragment(ActivityController<NotifyListActivity> ac) {
        return ac.get().getSupportFragmentManager().findFragmentById(R.id.fl_container);
    }

    @Test
    public void saysNoNotificationWhenNoneCame() {
        grantAccess();
        Activity activity = Robolectric.buildActivity(NotifyListActivity.class).setup().get();
        ServiceController<NotifyManagerService> service = Robolectric.buildService(NotifyManagerService.class).create();
        // Only the app's own notification is active, and it does not count.
        shadowOf(service.get()).addActiveNotification(app.getPackageName(), 1, note("Own", null, 0));
        deliver(service, 1);
        assertEquals(app.getString(R.string.notification_null), text(activity.findViewById(R.id.llTip), R.id.tvTips));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_clear).getVisibility());
    }

    @Test
    public void withoutAccessOpensListenerSettingsThenGoesOnOrCloses() throws Exception {
        ActivityController<NotifyListActivity> ac = Robolectric.buildActivity(NotifyListActivity.class).setup();
        // Without access, the first start is the listener settings screen, and a guide screen
        // follows after a delay. peek leaves the guide queued so it can be popped afterwards.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, settings.getAction());
        TestSupport.waitFor("guide", () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && PermissionGuideActivity.class.getName().equals(next.getComponent().getClassName());
        }, 5000);
        shadowOf(app).getNextStartedActivity();
        // Without access, no service request is sent and no fragment is shown yet.
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(fragment(ac));

        // Coming back from settings without access finishes the screen.
        shadowOf(ac.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(ac.get().isFinishing());

        ac = Robolectric.buildActivity(NotifyListActivity.class).setup();
        settings = shadowOf(app).getNextStartedActivity();
        // Here access is granted while settings is open. The result arrives while the screen is
        // stopped, and after it resumes the service is asked for action 1 and the list fragment is
        // shown.
        grantAccess();
        ac.pause().stop();
        shadowOf(ac.get()).receiveResult(settings, Activity.RESULT_CANCELED, null);
        ac.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(app).getNextStartedService().getIntExtra("action", 0));
        assertTrue(fragment(ac) instanceof NotifyListFragment);
    }
}
