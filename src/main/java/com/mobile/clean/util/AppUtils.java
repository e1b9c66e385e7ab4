package com.mobile.clean.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;

public class AppUtils {


    public static int getDaysSinceInstall(final Context context){
        return getDaysSince(context,getInstallTime(context));
    }

    /**
     * Counts whole days by truncation, with 86,400,000 ms per day, and never returns less than 1.
     * 36 hours gives 1 and 50 hours gives 2. A start at or after now, or any exception, also gives
     * 1.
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
            // GET_UNINSTALLED_PACKAGES also finds packages removed with their data kept. Returns
            // null on any failure.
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

    /**
     * 0 when the package is not found.
     */
    public static int getVersionCode(final Context context, final String pkgName)
    {
        try {
            PackageInfo packInfo;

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

    /**
     * 0 if the app's own package lookup fails, which getDaysSince reads as a start long ago.
     */
    public static long getInstallTime(final Context context) {
        long firstInstallTime = 0;
        try {
            PackageManager pm = context.getApplicationContext().getPackageManager();
            PackageInfo appInfo = pm.getPackageInfo(context.getPackageName(), 0);
            firstInstallTime = appInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return firstInstallTime;
    }


    /**
     * Always returns a drawable: the default activity icon after a missing package, an
     * OutOfMemoryError (after a gc request) or any other throwable.
     */
    public static Drawable getAppIcon(String pkgName, PackageManager pm) {
        Drawable icon;
        try {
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


    /**
     * 0 when the lookup fails.
     */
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

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity. A missing market
     * handler is caught here.
     */
    public static void openMarket(Context context) {
        try {
            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
