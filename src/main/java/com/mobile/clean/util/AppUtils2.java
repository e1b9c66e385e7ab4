package com.mobile.clean.util;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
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

public class AppUtils2 {
    public static Context getAppContext() {
        return MainApplication.getAppContext();
    }

    /**
     * Maps an action to the event name at the same index, so eventNames must stay aligned with
     * actions. Any exception during the lookup falls through to the fallback.
     */
    public static String mapResourceName(String actionName) {
        try {
            int index = 0;
            for (String action : EventConstants.actions) {
                if (TextUtils.equals(actionName, action)) {
                    return EventConstants.eventNames[index];
                }
                index++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // With no match, dots become underscores, e.g. "a.b.c" becomes "a_b_c". A null actionName
        // with no match throws here.
        return actionName.replace(".", "_");
    }

    public static void checkForUpdate(final Context context) {
        UpdateInfo info;
        String json = "";
        if (TextUtils.isEmpty(json)) {
            info = new UpdateInfo();
        } else {
            info = fetchUpdateInfo(json);
        }
        // The dialog is shown only when the info asks for an automatic hint.
        if (info.isAutoHint()) {
            showUpdateDialog(info, context);
        }
    }

    private static void showUpdateDialog(UpdateInfo info, final Context context) {
        // The dialog appears only when the installed version code is lower than the offered one.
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

    /**
     * Any parse exception is logged, and a null or failed result becomes a default UpdateInfo.
     * This method never returns null.
     */
    private static UpdateInfo fetchUpdateInfo(String json) {
        UpdateInfo info = null;
        try {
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
        // Content-trigger jobs need API 24. Older versions schedule nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            JobScheduler jobScheduler = (JobScheduler) getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // Scheduling again with the same id 882 replaces the pending job instead of adding
            // another.
            JobInfo.Builder builder = new JobInfo.Builder(
                    882,
                    new ComponentName(getAppContext().getPackageName(), RemindService.class.getName()));
            // Fires on changes to external images or system settings, including descendant URIs.
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            builder.addTriggerContentUri(new JobInfo.TriggerContentUri(Settings.System.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS));
            // Waits 5 s after the last change to batch bursts, but never more than 15 s after the
            // first.
            builder.setTriggerContentMaxDelay(15000);
            builder.setTriggerContentUpdateDelay(5000);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // A content-trigger job fires once per schedule and must be scheduled again to keep
            // watching.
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
        // True while MainApplication counts at least one activity.
        return MainApplication.activityCount > 0;
    }
}
