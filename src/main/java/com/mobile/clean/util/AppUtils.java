/*
 * Static helpers that read package data through PackageManager, such as install and update times,
 * labels, icons and version codes. They also compute days since install, map action names to event
 * names, open the store page, show an update dialog and schedule RemindService. Most lookups catch
 * their own exceptions and return a fallback such as null, 0, -1 or a default icon.
 */
package com.mobile.clean.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;

import com.mobile.clean.EventConstants;
import com.mobile.clean.GsonHolder;
import com.mobile.clean.MainApplication;
import com.mobile.clean.R;
import com.mobile.clean.bean.UpdateInfo;
import com.mobile.clean.dialog.ConfirmDialog;
import com.mobile.clean.service.RemindService;

public class AppUtils {


    public static int getDaysSinceInstall(final Context context){
        // If the install time can't be read it is 0, so the result is the number of days since the
        // epoch.
        return getDaysSince(context,getInstallTime(context));
    }

    /**
     * Returns whole days elapsed, rounded down and never less than 1. For example, 50 hours ago
     * gives 2, 20 hours ago gives 1, and a start at or after the current time also gives 1.
     */
    public static int getDaysSince(Context context,long start) {
        int days = 1;
        boolean normal = true;
        try {
            if(System.currentTimeMillis() - start <= 0)
                normal =false;
            if(normal)
                days = (int) ((System.currentTimeMillis() - start) / (1000 * 60 * 60 * 24));
            if (days < 1)
                days = 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return days;
    }

    public static ApplicationInfo getApplicationInfo(String packageName, PackageManager pm){
        ApplicationInfo info = null;
        try {
            // The flags let the lookup also find packages that were uninstalled but still have
            // data; any failure returns null.
            info = pm.getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES
                            | PackageManager.GET_META_DATA);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return info;
    }

    /**
     * NameLabel
     * @param pkgName
     * @return
     */
    public static String getAppLabel(final Context context, final String pkgName)
    {
        // Returns null for an unknown package or any other lookup failure.
        try {
            final PackageManager pm = context.getPackageManager();
            PackageInfo packInfo = context.getPackageManager().getPackageInfo(pkgName, 0);

            if (packInfo != null)
                return packInfo.applicationInfo.loadLabel(pm).toString();
            else
                return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public static int getVersionCode(final Context context, final String pkgName)
    {
        try {
            PackageInfo packInfo;

            // Returns 0 when the package can't be found; showUpdateDialog compares against this
            // value.
            packInfo = context.getPackageManager().getPackageInfo(pkgName, 0);

            if (packInfo != null)
                return packInfo.versionCode;
            else
                return 0;
        }
        catch (Exception e)
        {
            return 0;
        }
    }

    public static long getInstallTime(final Context context) {
        long firstInstallTime = 0;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            // firstInstallTime stays the same across updates; getLastUpdateTime reads the time
            // that changes.
            firstInstallTime = appInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }


    public static Drawable getAppIcon(String pkgName, PackageManager pm) {
        Drawable icon;
        try {
            // Each failure falls back to the system's default activity icon, so the result is not
            // null. On an out-of-memory error a garbage collection is requested first.
            icon = pm.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            icon = pm.getDefaultActivityIcon();
        } catch (OutOfMemoryError oomE) {
            System.gc();
            icon = pm.getDefaultActivityIcon();
        } catch (Throwable e) {
            icon = pm.getDefaultActivityIcon();
        }

        return icon;
    }


    public static long getLastUpdateTime(Context context) {
        long lastUpdateTime = 0;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            Logger.log("lastUpdateTime:"+appInfo.lastUpdateTime);
            lastUpdateTime =  appInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Logger.log("lastUpdateTime error:"+0);
        }
        return lastUpdateTime;
    }

    public static void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            // NEW_TASK is needed because the context may be a non-Activity context, such as the
            // application.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static Context getAppContext() {
        return MainApplication.getAppContext();
    }

    public static String toEventName(String actionName) {
        try {
            int index = 0;
            // Uses two parallel arrays: the name at the same index in eventNames is returned.
            // Unmatched names have their dots replaced, so "a.b.c" becomes "a_b_c".
            for (String action : EventConstants.actions) {
                if (TextUtils.equals(actionName, action)) {
                    return EventConstants.eventNames[index];
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actionName.replace(".", "_");
    }

    public static void checkForUpdate(final Context context) {
        UpdateInfo info;
        String json = "";
        if (TextUtils.isEmpty(json)) {
            info = new UpdateInfo();
        } else {
            // Parse failures never reach this point as null; fetchUpdateInfo returns a default
            // object instead.
            info = fetchUpdateInfo(json);
        }
        if (info.isAutoHint()) {
            showUpdateDialog(info, context);
        }
    }

    private static void showUpdateDialog(UpdateInfo info, final Context context) {
        // The dialog appears only when the installed versionCode is lower than the advertised
        // code; a failed version lookup counts as 0.
        if (info != null && AppUtils.getVersionCode(context, context.getPackageName()) < info.getCode()) {
            final ConfirmDialog confirmDialog = new ConfirmDialog(context);
            confirmDialog.setTitleText(info.getTitle());
            confirmDialog.setMessageText(info.getMsg());
            confirmDialog.setLeftButtonText(context.getString(R.string.remind_later));
            confirmDialog.setRightButtonText(context.getString(R.string.update_now));
            confirmDialog.show();
            confirmDialog.setRightClickListener(new ConfirmDialog.OnConfirmClickListener() {
                @Override
                public void onConfirm(View v) {
                    AppUtils.openMarket(context);
                }
            });
        }
    }

    private static UpdateInfo fetchUpdateInfo(String json) {
        UpdateInfo info = null;
        try {
            // Gson returns null for empty input, and that case falls through to the default object
            // below.
            info = GsonHolder.gson.fromJson(json, UpdateInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (info == null) {
            info = new UpdateInfo();
        }
        return info;
    }

    public static void scheduleRemindJob() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling again with the same id 882 replaces the pending job instead of adding
            // another.
            JobInfo.Builder builder = new JobInfo.Builder(
                    882,
                    new ComponentName(getAppContext().getPackageName(), RemindService.class.getName()));
            // The job fires on changes anywhere under external images or system settings, because
            // FLAG_NOTIFY_FOR_DESCENDANTS also matches child URIs.
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(Settings.System.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            // Changes are batched: the job waits 5 s after the last change, but no more than 15 s
            // after the first one.
            builder.setTriggerContentMaxDelay(15000);
            builder.setTriggerContentUpdateDelay(5000);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * Check whether it is a newly installed application.
     */
    public static boolean isRecentlyInstalled() {
        long installTime = AppUtils.getLastUpdateTime(getAppContext());
        long intervalMs = System.currentTimeMillis() - installTime;
        long installTimeout = 0;
        return installTimeout != 0 && intervalMs >= 0;
    }

    public static boolean isAppInForeground() {
        Logger.log("foregound activity ："+ MainApplication.activityCount);
        // activityCount is kept by MainApplication; any positive count counts as the app being in
        // the foreground.
        return MainApplication.activityCount > 0;
    }
}
