/*
 * Starts a JobIntentService job and, when the job runs, sets up the clearlib library and on
 * Android O and later promotes the service to the foreground. The foreground step shows the
 * resident notification from NotificationHelper. It creates that notification's channel first and
 * uses id 102, which showResidentNotification also uses. Callers go through startSync or
 * enqueueSync, and onHandleWork runs on the job's worker thread.
 */
package com.mobile.clean.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.JobIntentService;

import com.eleven.clearlib.AppContext;
import com.mobile.clean.util.NotificationHelper;

public class MainSyncService extends JobIntentService {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public static void startSync(Context context) {
        // Both extra arguments are passed as empty strings; enqueueSync does not read them anyway.
        enqueueSync(context,"","");
    }

    private void initClearLib(){
        AppContext.init();
    }

    public static void enqueueSync(Context context, String apkPath, String bytes) {
        // The intent carries no action or extras, so onHandleWork does the same setup every time
        // it runs.
        Intent intent = new Intent();
        // JobIntentService requires every enqueue for one service class to use the same job id, so
        // any new caller must also pass 881.
        enqueueWork(context, MainSyncService.class, 881, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        initClearLib();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                Notification notification = NotificationHelper.buildResidentNotification(this);
                NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // On O and later a notification is dropped unless its channel exists, so channel
                // "102" is registered before startForeground shows the notification.
                NotificationChannel channel = NotificationHelper.createResidentChannel(this);
                nm.createNotificationChannel(channel);
                // Id 102 matches the resident notification, so the foreground notification and the
                // resident one are the same entry.
                startForeground(102, notification);
            }catch (Exception e){
                // Any failure in building or showing the notification is only printed; the job
                // still finishes normally.
                e.printStackTrace();
            }
        }
    }

}
