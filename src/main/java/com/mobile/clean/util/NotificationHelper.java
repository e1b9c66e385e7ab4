/*
 * Builds and shows this app's notifications: a resident notification with shortcut buttons, plus
 * one-shot clean and boost prompts. It also opens the notification-listener settings. A lazily
 * cached NotificationManager is shared across calls, and on O and later channels are created
 * before each notify. The resident notification uses id 102 and channel "102", and MainSyncService
 * uses the same id for its foreground notification. Whether it is shown is stored in
 * PreferenceStore under "resident_state", which defaults to on.
 */
package com.mobile.clean.util;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.widget.RemoteViews;

import com.eleven.clearlib.memory.MemoryStats;
import com.mobile.clean.R;
import com.mobile.clean.activity.BoostActivity;
import com.mobile.clean.activity.CleanActivity;
import com.mobile.clean.activity.HomeActivity;
import com.mobile.clean.activity.NotifyListActivity;
import com.mobile.clean.activity.PermissionGuideActivity;
import com.mobile.clean.activity.SettingsActivity;
import com.mobile.clean.views.BoostIconView;

import java.util.Set;

public class NotificationHelper {

    /**
     * Set only by showNotification and showResidentNotification. Until one of them runs,
     * cancelResidentNotification does nothing.
     */
    private static NotificationManager notificationManager;

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bd = (BitmapDrawable) drawable;
            // A bitmap-backed drawable returns its own bitmap instead of a copy.
            if (bd.getBitmap() != null) {
                return bd.getBitmap();
            }
        }

        Bitmap bitmap;
        // Drawables without a size, such as colors, report -1, so they are drawn into a 1×1
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap before it is drawn.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * open Notification Access Settings
     *
     * @param activity
     */
    public static void openNotificationListenerSettings(Activity activity) {
        try {
            Intent intent;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                // Before Android 5.1 the constant wasn't public, so the same action is given as a
                // raw string.
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            } else {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            }
            activity.startActivityForResult(intent, 1002);
            // The guide screen is scheduled after the settings screen opens, so it shows on top of
            // it.
            delayPermissionGuide(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * update Resident Notification
     *
     * @param context
     */
    public static void updateResidentNotification(Context context) {
        if (isResidentEnabled()) {
            showResidentNotification(context);
        } else {
            cancelResidentNotification();
        }
    }

    public static void showNotification(Context context, PendingIntent intent, int mId, String title, String content) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String id = "101";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "Channel1";
            // Calling this with channel id "101" on every notification is fine, because creating a
            // channel with an existing id does not make a duplicate.
            NotificationChannel notificationChannel = new NotificationChannel(id, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.GREEN);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
        builder.setContentTitle(title)
                .setContentText(content).setTicker(title)
                .setContentIntent(intent)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notify_icon);
        Notification notification = builder.build();
        notificationManager.notify(mId, notification);
    }

    public static void setResidentEnabled(Context context, boolean enabled) {
        // The choice is saved before it is applied, so updateResidentNotification keeps it on
        // later calls.
        PreferenceStore.getInstance().putBoolean("resident_state", enabled);
        if (enabled) {
            showResidentNotification(context);
        } else {
            cancelResidentNotification();
        }
    }

    public static boolean isResidentEnabled() {
        // Defaults to true, so the resident notification is shown until the user turns it off.
        return PreferenceStore.getInstance().getBoolean("resident_state", true);
    }

    public static void showCleanNotification() {
        Intent resultIntent = new Intent(AppUtils.getAppContext(), CleanActivity.class);
        int notifyID = 259;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppUtils.getAppContext());
        // Back navigation from CleanActivity follows the parent chain declared for HomeActivity.
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 here and 1 in showBoostNotification keep the two PendingIntents apart.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(AppUtils.getAppContext(), pendingIntent, notifyID, AppUtils.getAppContext().getString(R.string.clean_title), AppUtils.getAppContext().getString(R.string.clean_notify));
    }

    /**
     * show Resident Notification
     *
     * @param context
     */
    public static void showResidentNotification(Context context) {
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = buildResidentNotification(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(createResidentChannel(context));
        }
        // Re-notifying with 102 replaces the existing resident notification, which also refreshes
        // the memory percentage.
        notificationManager.notify(102, notification);
    }

    /**
     * Uses the NotificationChannel API, so it must be called only on O or later, as both callers
     * check. The channel is silent: no lights, badge, vibration or sound.
     */
    public static NotificationChannel createResidentChannel(Context context){
        String name = context.getString(R.string.app_name);
        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel("102",name,importance);
        mChannel.enableLights(false);
        mChannel.setShowBadge(false);
        mChannel.enableVibration(false);
        mChannel.setSound(null,null);
        return mChannel;
    }

    public static void showBoostNotification() {
        Intent resultIntent = new Intent(AppUtils.getAppContext(), BoostActivity.class);
        int notifyID = 260;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(AppUtils.getAppContext());
        stackBuilder.addParentStack(HomeActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(1, PendingIntent.FLAG_UPDATE_CURRENT);
        showNotification(AppUtils.getAppContext(), pendingIntent, notifyID, AppUtils.getAppContext().getString(R.string.boost_title), AppUtils.getAppContext().getString(R.string.boost_notify));
    }


    public static Notification buildResidentNotification(Context context) {
        String id = "102";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, id);
        builder.setSmallIcon(R.drawable.notification_small_icon);
        RemoteViews contentViews = new RemoteViews(context.getPackageName(), R.layout.notification_view_layout);
        // The boost icon is drawn from the current used-memory percentage and is only as fresh as
        // the last time this was built.
        BoostIconView iconView = new BoostIconView(context, MemoryStats.getUsedPercent());
        Bitmap bitmap = NotificationHelper.drawableToBitmap(iconView);
        contentViews.setImageViewBitmap(R.id.iv_boost, bitmap);

        Intent homeIntent = new Intent(context, HomeActivity.class);

        Intent boostIntent = new Intent(context, BoostActivity.class);
        boostIntent.putExtra("progress", MemoryStats.getUsedPercent());
        boostIntent.putExtra("click_from", "notificationbar_click_boost");

        Intent cleanIntent = new Intent(context, CleanActivity.class);
        cleanIntent.putExtra("click_from", "notificationbar_click_junk");

        Intent notifyListIntent = new Intent(context, NotifyListActivity.class);
        notifyListIntent.setAction("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
        notifyListIntent.putExtra("click_from", "notificationbar_click_notification");


        Intent settingsIntent = new Intent(context, SettingsActivity.class);
        settingsIntent.putExtra("click_from", "notificationbar_click_settings");

        // Each button uses its own request code, 1 to 5. PendingIntent matching ignores extras, so
        // this keeps each intent's click_from extra from overwriting another's under
        // FLAG_UPDATE_CURRENT.
        PendingIntent boostPendingIntent = PendingIntent.getActivity(context, 2, boostIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent notifyListPendingIntent = PendingIntent.getActivity(context, 3, notifyListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent cleanPendingIntent = PendingIntent.getActivity(context, 4, cleanIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent settingsPendingIntent = PendingIntent.getActivity(context, 5, settingsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent homePendingIntent = PendingIntent.getActivity(context, 1, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentViews.setOnClickPendingIntent(R.id.iv_boost, boostPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.iv_trash, notifyListPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.iv_clean, cleanPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.iv_setting, settingsPendingIntent);
        contentViews.setOnClickPendingIntent(R.id.iv_icon, homePendingIntent);
        builder.setContent(contentViews);
        builder.setAutoCancel(false);
        Notification notification = builder.build();
        notification.flags = Notification.FLAG_NO_CLEAR;//防止滑动消失
        // Ongoing plus no-clear keeps the notification out of "clear all" as well as swipe
        // dismissal.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        return notification;
    }

    public static void cancelResidentNotification() {
        if (notificationManager != null) {
            // Id 102 matches showResidentNotification and the foreground notification in
            // MainSyncService.
            notificationManager.cancel(102);
        }
    }

    public static boolean isListenerEnabled(Context context) {
        Set<String> packageNames = NotificationManagerCompat.getEnabledListenerPackages(context);
        // Notification access is on only if the system's enabled-listener list contains this app's
        // package.
        return packageNames.contains(context.getPackageName());
    }

    public static void delayPermissionGuide(Context context) {
        // When the countdown ends, PermissionGuideActivity opens with 1; each tick does nothing.
        CountdownTimer.getInstance().startCountdown(100L, 500L, 3L, new CountdownTimer.TickListener<Long>() {

            @Override
            public void onFinish() {
                PermissionGuideActivity.start(context, 1);
            }

            @Override
            public void onTick(Long countdownSecond) {
            }
        });
    }
}
