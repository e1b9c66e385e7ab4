/*
 * Robolectric tests that drive NotifyManagerService directly. Notifications are posted and removed
 * through its listener callbacks, and start commands carry the action extra. Results are read from
 * the static notificationList through titles, from the items the service posts on RxBus, from its
 * active notifications, and from whether a reminder notification appears.
 * MainApplication.activityCount is set by hand to put the app in the foreground or background.
 */
package com.mobile.clean.notify;

import static com.mobile.clean.notify.NotifyCleanTest.note;
import static com.mobile.clean.notify.NotifyCleanTest.sbn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.mobile.clean.MainApplication;
import com.mobile.clean.TestSupport;
import com.mobile.clean.bean.NotifyItem;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.service.NotifyManagerService;
import com.mobile.clean.util.RxBus;

import io.reactivex.disposables.Disposable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** NotifyManagerService's rules: what it keeps, the title it takes, and its two actions. */
@RunWith(RobolectricTestRunner.class)
public class NotifyServiceRulesTest {
    private ServiceController<NotifyManagerService> controller;
    private NotifyManagerService service;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        ReflectionHelpers.setStaticField(RxBus.class, "sInstance", null);
        NotifyManagerService.notificationList.clear();
        // An activityCount of 1 puts the app in the foreground for these tests.
        MainApplication.activityCount = 1;
        TestSupport.install("com.chat.app", "Chat");
        controller = Robolectric.buildService(NotifyManagerService.class).create();
        service = controller.get();
    }

    /**
     * Renders the static list as package:id:title:content, where the content is the app label, or
     * null for a package that is not installed.
     */
    private static String titles() {
        List<String> out = new ArrayList<>();
        for (NotifyItem item : NotifyManagerService.notificationList) {
            out.add(item.getPackageName() + ":" + item.getNotifyId() + ":" + item.getTitle() + ":" + item.getContent());
        }
        return out.toString();
    }

    @Test
    public void keepsOnlyClearableNotificationsOfOtherAppsWithTitleElseTicker() {
        // Posts from the app's own package, from android and from com.android.systemui are
        // dropped, and so are ongoing or no-clear ones.
        service.onNotificationPosted(sbn(service.getPackageName(), 1, note("Own", null, 0)));
        service.onNotificationPosted(sbn("android", 2, note("System", null, 0)));
        service.onNotificationPosted(sbn("com.android.systemui", 3, note("USB", null, 0)));
        service.onNotificationPosted(sbn("com.chat.app", 4, note("Ongoing", null, Notification.FLAG_ONGOING_EVENT)));
        service.onNotificationPosted(sbn("com.chat.app", 5, note("Pinned", null, Notification.FLAG_NO_CLEAR)));
        service.onNotificationPosted(sbn("com.chat.app", 6, note("Alice", "Alice: hi", 0)));
        // Without a title the ticker is used; with neither, the entry is still kept.
        service.onNotificationPosted(sbn("com.chat.app", 7, note(null, "New message", 0)));
        service.onNotificationPosted(sbn("com.other.app", 8, note(null, null, 0)));
        assertEquals("[com.chat.app:6:Alice:Chat, com.chat.app:7:New message:Chat, com.other.app:8::null]", titles());
    }

    @Test
    public void keepsOneEntryPerPackageAndId() {
        service.onNotificationPosted(sbn("com.chat.app", 1, note("Alice", null, 0)));
        // Reposting the same package and id keeps a single entry, and removing that key drops it.
        service.onNotificationPosted(sbn("com.chat.app", 1, note("Alice again", null, 0)));
        service.onNotificationPosted(sbn("com.chat.app", 2, note("Bob", null, 0)));
        service.onNotificationPosted(sbn("com.other.app", 1, note("Carol", null, 0)));
        service.onNotificationRemoved(sbn("com.chat.app", 1, note("gone", null, 0)));
        assertEquals("[com.chat.app:2:Bob:Chat, com.other.app:1:Carol:null]", titles());

        // On connecting, the active notifications are merged in: one already listed is not added
        // twice, and a new one goes to the end.
        shadowOf(service).addActiveNotification(sbn("com.chat.app", 2, note("Bob", null, 0)));
        shadowOf(service).addActiveNotification(sbn("com.chat.app", 9, note("Dan", null, 0)));
        service.onListenerConnected();
        assertEquals("[com.chat.app:2:Bob:Chat, com.other.app:1:Carol:null, com.chat.app:9:Dan:Chat]", titles());
    }

    @Test
    public void actionOnePostsItemsThenEndMarkerAndActionTwoCancelsAll() {
        // Records each bus item; the customized item is the end marker.
        List<String> posted = new ArrayList<>();
        Disposable d = RxBus.getInstance().observe(NotifyItem.class)
                .subscribe(i -> posted.add(i.isCustomized() ? "end" : i.getTitle()));
        // With nothing active, action 1 posts only the end marker. With three active, it posts the
        // two from other apps and then the marker.
        start(1);
        shadowOf(service).addActiveNotification("com.chat.app", 1, note("Alice", null, 0));
        shadowOf(service).addActiveNotification("android", 2, note("System", null, 0));
        shadowOf(service).addActiveNotification("com.chat.app", 3, note("Bob", null, 0));
        start(1);
        // Action 0 does nothing, while action 2 cancels every active notification without posting
        // anything.
        start(0);
        assertEquals(3, service.getActiveNotifications().length);
        start(2);
        assertEquals(0, service.getActiveNotifications().length);
        assertEquals("[end, Alice, Bob, end]", posted.toString());
        d.dispose();
    }

    /**
     * startId is always 1; the action travels in the extra.
     */
    private void start(int action) {
        controller.withIntent(new Intent().putExtra("action", action)).startCommand(0, 1);
    }

    @Test
    public void asksForReminderOnlyWithMoreThanThreeWhileInBackground() throws Exception {
        ShadowNotificationManager nm = shadowOf((NotificationManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
        // Four posts while in the foreground request no reminder.
        post(1, 4);
        NotifyManagerService.notificationList.clear();
        MainApplication.activityCount = 0;
        // In the background, three notifications are not more than three, so nothing is requested
        // yet.
        post(1, 3);
        // an earlier request would hold this one off for 30 s
        assertEquals(0L, (long) ReflectionHelpers.getField(RemindManager.getInstance(), "lastCheckTime"));
        // The fourth post makes more than three, and the reminder notification 259 is posted.
        post(4, 4);
        TestSupport.waitFor("clean reminder", () -> nm.getNotification(259) != null, 5000);
    }

    private void post(int from, int to) {
        for (int id = from; id <= to; id++) {
            service.onNotificationPosted(sbn("com.chat.app", id, note("m" + id, null, 0)));
        }
    }
}
