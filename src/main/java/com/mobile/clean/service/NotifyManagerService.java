/*
 * Listens to status-bar notifications from other apps and keeps a shared in-memory list of the
 * ones that pass a filter. The list is filled from the active notifications when the listener
 * connects, then kept current through post and remove callbacks. When the list grows past three
 * entries while no app activity is visible, a reminder is triggered through RemindManager. Other
 * components start the service with an integer action: action 1 streams the current notifications
 * over RxBus, and action 2 clears them all.
 */
package com.mobile.clean.service;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.mobile.clean.bean.NotifyItem;
import com.mobile.clean.core.RemindManager;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.Logger;
import com.mobile.clean.util.RxBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/*.
 ** notification listener service
 */
public class NotifyManagerService extends NotificationListenerService {

    /**
     * Static flag set only by the connect and disconnect callbacks; other code reads it to tell
     * whether the listener is live.
     */
    public static boolean isListenerConnected = false;
    /**
     * Static and copy-on-write, so other classes can iterate it while listener callbacks add and
     * remove items. Membership checks use NotifyItem.equals.
     */
    public static List<NotifyItem> notificationList = new CopyOnWriteArrayList<>();


    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        isListenerConnected = true;
        // Fills the list with the notifications already showing, since callbacks only report ones
        // posted after connection.
        syncActiveNotifications();
        Logger.log("onListenerConnected");
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        isListenerConnected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        super.onNotificationPosted(sbn);
        Logger.log("onNotificationPosted");
        addNotification(sbn);
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        super.onNotificationRemoved(sbn);
        Logger.log("onNotificationRemoved");
        removeNotification(sbn);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handles the action extra before the default handling, so every startService call made by
        // sendAction is served here.
        handleAction(intent);
        return super.onStartCommand(intent, flags, startId);
    }

    private void addNotification(StatusBarNotification sbn) {
        // Returns null for filtered-out notifications, which are then ignored.
        NotifyItem notifyItem =toNotificationInfo(sbn);
        if(notifyItem != null){
            if(!notificationList.contains(notifyItem)) {
                Logger.log("add new item:" + notifyItem.toString());
                notificationList.add(notifyItem);
                // The crowding check runs only when a new item was actually added, not for
                // repeats.
                promptIfCrowded();
            }else{
                Logger.log("list contains item");
            }
        }
    }

    /**
     * Unlike addNotification, this skips the crowding check, so a bulk sync can add many items and
     * check once at the end.
     */
    private void addItem(NotifyItem item){
        try {
            if(!notificationList.contains(item)) {
                Logger.log("add new item:" + item.toString());
                notificationList.add(item);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void promptIfCrowded(){
        // if is running foreground
        if(AppUtils.isAppInForeground()){
            Logger.log("app in foreground");
        }else{
            // More than 3 means the reminder needs at least 4 listed notifications, and it fires
            // only while no activity is in the foreground.
            if (notificationList.size() > 3) {
                Logger.log("notify more than 3");
                RemindManager.getInstance().checkRemind(this, "detNotify");
            }
        }
    }


    private void removeNotification(StatusBarNotification sbn) {
        try {
            // The item is rebuilt from the removed notification and removed by equality, so
            // removal works only if NotifyItem.equals matches the item built at post time.
            NotifyItem notificationInfo = toNotificationInfo(sbn);
            if (notificationInfo!=null && notificationList.contains(notificationInfo)) {
                notificationList.remove(notificationInfo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private NotifyItem toNotificationInfo(StatusBarNotification sbn) {
        NotifyItem notificationInfo = null;
        if (sbn != null) {
            Notification notification = sbn.getNotification();
            if (notification != null && !TextUtils.isEmpty(sbn.getPackageName())) {
                // Returns null for notifications from packages starting with "com.android", the
                // "android" package or this app, and for ones the user cannot clear.
                if (!sbn.getPackageName().startsWith("com.android")
                        && !TextUtils.equals(sbn.getPackageName(), "android")
                        && !TextUtils.equals(sbn.getPackageName(), getPackageName())
                        && sbn.isClearable()) {
                    notificationInfo = new NotifyItem();
                    notificationInfo.setNotifyId(sbn.getId());
                    notificationInfo.setPackageName(sbn.getPackageName());
                    notificationInfo.setWhen(sbn.getPostTime());
                    // The content field holds the posting app's label, or null if the label can't
                    // be loaded, not the notification's own text.
                    notificationInfo.setContent(AppUtils.getAppLabel(this,sbn.getPackageName()));
                    notificationInfo.setSmallIcon(AppUtils.getAppIcon(sbn.getPackageName(),getPackageManager()));
                    notificationInfo.setFlags(notification.flags);
                    try {
                        Bundle extras = notification.extras;
                        if (extras != null) {
                            String title = extras.getString(Notification.EXTRA_TITLE, "");
                            // The title extra is used when it is non-empty, or when there is no
                            // ticker text to fall back on. For example, an empty title with ticker
                            // "New mail" gives the title "New mail".
                            if (!TextUtils.isEmpty(title) || TextUtils.isEmpty(notification.tickerText)) {
                                notificationInfo.setTitle(title);
                            } else {
                                notificationInfo.setTitle(notification.tickerText.toString());
                            }
                        }else{
                            notificationInfo.setTitle(notification.tickerText.toString());
                        }
                    } catch (Exception e) {
                        // A failure while reading the title is caught, so the item is still
                        // returned, just without a title.
                        e.printStackTrace();
                    }
                    Logger.log(notificationInfo.toString());
                }
            }
        }
        return notificationInfo;
    }

    private void syncActiveNotifications(){
        try{
            // Any exception here, including from a null result, skips both the remaining items and
            // the crowding check.
            StatusBarNotification[] notifications = getActiveNotifications();
            for(StatusBarNotification s: notifications){
                NotifyItem notifyItem = toNotificationInfo(s);
                if(notifyItem!=null){
                    addItem(notifyItem);
                }
            }
            // One crowding check after the whole batch, instead of one per item.
            promptIfCrowded();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void sendCollectAction(Context context) {
        sendAction(context, 1);
    }

    public static void sendCancelAction(Context context) {
        sendAction(context, 2);
    }

    public static void sendAction(Context context, int action) {
        Intent intent = new Intent(context, NotifyManagerService.class);
        // 1 asks for a collection and 2 for cancelling all; any other value is only logged by
        // handleAction.
        intent.putExtra("action", action);
        context.startService(intent);
    }

    private void handleAction(Intent intent) {
        if(intent != null){
            try {
                // A missing extra reads as 0, which matches neither branch.
                int action = intent.getIntExtra("action", 0);
                if (2 == action) {
                    cancelAllNotifications();
                } else if (1 == action) {
                    collectNotifications();
                }
                Logger.log("action:" + action);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void collectNotifications() {
        try{
            if(getActiveNotifications()== null || getActiveNotifications().length==0){
                // Subscribers get a NotifyItem built with true as the last event in both branches,
                // even when there are no notifications to report.
                RxBus.getInstance().post(new NotifyItem(true));
            }else{
                StatusBarNotification[] notificationArray = getActiveNotifications();
                for(StatusBarNotification notification:notificationArray){
                    NotifyItem notifyItem = toNotificationInfo(notification);
                    // Filtered-out notifications are not posted at all, so the number of events
                    // can be smaller than the number of active notifications.
                    if(notifyItem != null)
                        RxBus.getInstance().post(notifyItem);
                }
                RxBus.getInstance().post(new NotifyItem(true));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void rebindListener(Context context){
        // Android N added requestRebind, which asks the system to reconnect this listener
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            NotificationListenerService.requestRebind(new ComponentName(context, NotifyManagerService.class));
        } else {
            PackageManager pm = context.getPackageManager();
            // Before N, disabling and then re-enabling the component makes the system bind the
            // listener again. DONT_KILL_APP keeps the app's process alive during the switch.
            pm.setComponentEnabledSetting(new ComponentName(context, NotifyManagerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            pm.setComponentEnabledSetting(new ComponentName(context, NotifyManagerService.class),
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP);
        }
    }
}
