/*
 * Application entry point that runs process-wide setup once in onCreate. That setup covers
 * logging, a counter of started activities, a sync service start, toast colours, runtime battery
 * and screen receivers, LitePal database setup and a scheduled reminder job. The process context
 * is kept in a static field for code that has no Context of its own. The lifecycle callbacks count
 * started activities up and stopped ones down, and they log through Logger, whose debug mode comes
 * from whether a marker file exists.
 */
package com.mobile.clean;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.multidex.MultiDex;

import com.eleven.clearlib.AppContext;
import com.mobile.clean.receiver.BatteryReceiver;
import com.mobile.clean.receiver.LockReceiver;
import com.mobile.clean.service.MainSyncService;
import com.mobile.clean.util.AppUtils;
import com.mobile.clean.util.Logger;

import es.dmoral.toasty.Toasty;

import java.io.File;

import org.litepal.LitePal;

public class MainApplication extends Application {
    /**
     * Holds activities started minus activities stopped, so it is 0 when no activity is between
     * onStart and onStop. It is written on the main thread by the callbacks in
     * registerActivityCallbacks.
     */
    public static int activityCount = 0;
    private BatteryReceiver batteryReceiver;
    /**
     * Stays null until onCreate assigns it, so getAppContext returns null if called before the
     * Application is created.
     */
    public static Context appContext;
    public static Context getAppContext() {
        return appContext;
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This has to run in attachBaseContext, before onCreate, so that classes in secondary dex
        // files can be loaded by the setup code.
        MultiDex.install(this);
    }

    /**
     * The screen on and off broadcasts are only delivered to receivers registered at runtime,
     * which is why they are registered here and not declared statically.
     */
    private void registerReceivers() {
        batteryReceiver = new BatteryReceiver();
        IntentFilter battIntentFilter = new IntentFilter();
        battIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, battIntentFilter);
        lockReceiver = new LockReceiver();
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(lockReceiver, screenStateFilter);
    }

    /**
     * The null checks skip receivers that were never registered, because unregisterReceiver throws
     * IllegalArgumentException for an unknown receiver.
     */
    private void unregisterReceivers() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        if (lockReceiver != null) {
            unregisterReceiver(lockReceiver);
        }
    }

    private LockReceiver lockReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // appContext is assigned first so that getAppContext returns the Application to everything
        // called later in this method.
        appContext = this;
        AppContext.init(this);
        // The debug flag is set before the lifecycle callbacks are registered, so activity log
        // lines already follow it.
        Logger.getInstance().setDebug(hasDebugFlag());
        registerActivityCallbacks();
        initPlaceholder();
        MainSyncService.startSync(this);
        initToast();
        registerReceivers();
        LitePal.initialize(this);
        AppUtils.scheduleRemindJob();
    }

    private void initToast() {
        Toasty.Config.getInstance()
                .setErrorColor(Color.RED)
                .setSuccessColor(Color.parseColor("#009688"))
                .setInfoColor(Color.parseColor("#004AD1"))
                .setWarningColor(Color.parseColor("#FF4081"))
                .apply();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unregisterReceivers();
    }

    private void initPlaceholder(){
    }

    // debug logging is switched on when a "<package>_dbg.mm" file exists on external storage
    private boolean hasDebugFlag(){
        boolean hasFlag = false;
        // Any exception from building the path or checking the file is printed, and the flag stays
        // false.
        try {
            String fileName = getPackageName()+"_dbg.mm";
            File file = new File(Environment.getExternalStorageDirectory(),fileName);
            if(file.exists()){
                hasFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasFlag;
    }


    private void registerActivityCallbacks(){
        // The counter is reset to 0 before callbacks are registered, so counting starts from a
        // known value.
        activityCount = 0;
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Logger.log(activity.getLocalClassName()+" onActivityStarted");
                activityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Logger.log(activity.getLocalClassName()+" onActivityStopped");
                activityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

}
