/*
 * Reads storage figures: an app's uid and storage use through StorageStatsManager, and total and
 * available bytes for external and internal storage through StatFs. Sizes are block counts times
 * block size, returned in a StorageInfo. The external query returns null on failure, while the
 * internal one lets exceptions reach the caller. It also forwards size formatting to
 * SizeFormatter.
 */
package com.mobile.clean.util;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    /**
     * get uid of app by package name
     * @param context
     * @param packageName
     * @return
     */
    public static int getAppUid(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        // -1 is returned when the package can't be found.
        int uid = -1;
        try {
            applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            uid = applicationInfo.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uid;
    }

    /**
     * Needs API 26. The total is app code plus data plus cache for the app's uid, on the volume
     * that holds the given file.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public static long getAppStorageSize(Context context, File file, String packageName){
        long storageSize = 0;
        try {
            StorageStatsManager storageStatsManager = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // getUuidForPath finds the volume for the file; it and the query can throw
            // IOException, which leaves the result at 0.
            StorageStats storageStats = storageStatsManager.queryStatsForUid(storageManager.getUuidForPath(file), getAppUid(context, packageName));
            long cacheSize = storageStats.getCacheBytes();
            long codeSize = storageStats.getAppBytes();
            long dataSize = storageStats.getDataBytes();
            storageSize = codeSize + cacheSize + dataSize;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return storageSize;
    }


    /**
     * get external storage (sdCard) information
     */
    public static StorageInfo getExternalStorageInfo() {
        String state = Environment.getExternalStorageState();
        // Returns null unless external storage is mounted for reading and writing.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            try {
                StatFs sf = new StatFs(sdcardDir.getPath());

                long blockCount = sf.getBlockCountLong();
                long blockSize = sf.getBlockSizeLong();
                // Available blocks are the ones usable by apps, which can be fewer than the free
                // blocks.
                long bavailCount = sf.getAvailableBlocksLong();
                sf.getFreeBlocksLong();

                StorageInfo info = new StorageInfo();
                // Bytes are block count times block size, for example 1,000,000 blocks of 4096
                // bytes give 4,096,000,000 bytes.
                info.totalBytes = blockCount * blockSize;
                info.availableBytes = bavailCount * blockSize;
                return info;
            } catch (Exception e) {
               // ignore
            }
        }
        return null;
    }

    /**
     * get internal storage information
     */
    public static StorageInfo getInternalStorageInfo(Context context) {
        // Measures the user data partition. Unlike the external variant, exceptions propagate.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

        long blockSize = stat.getBlockSizeLong();
        long blockCount = stat.getBlockCountLong();
        long bavailCount = stat.getAvailableBlocksLong();

        StorageInfo info = new StorageInfo();
        // Computed the same way as the external case.
        info.totalBytes = blockCount * blockSize;
        info.availableBytes = bavailCount * blockSize;
        return info;
    }

    public static String formatSize(long size) {
        // Gives the same output as SizeFormatter.formatSize.
        return SizeFormatter.formatSize(size);
    }
}
