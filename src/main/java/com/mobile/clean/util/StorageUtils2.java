package com.mobile.clean.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageUtils2 {

    /**
     * get external storage (sdCard) information
     */
    public static StorageInfo getExternalStorageInfo() {
        // Returns null when external storage is not mounted or StatFs throws, so callers must
        // handle null.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            try {
                StatFs sf = new StatFs(sdcardDir.getPath());

                long blockCount = sf.getBlockCountLong();
                long blockSize = sf.getBlockSizeLong();
                // Available blocks exclude those reserved from apps, so availableBytes can be
                // lower than the free space.
                long bavailCount = sf.getAvailableBlocksLong();
                sf.getFreeBlocksLong();

                StorageInfo info = new StorageInfo();
                // Bytes are blocks times block size, e.g. 1,000,000 blocks of 4096 bytes give
                // 4,096,000,000.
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
        info.totalBytes = blockCount * blockSize;
        info.availableBytes = bavailCount * blockSize;
        return info;
    }

    public static String formatSize(long size) {
        return SizeFormatter.formatSize(size);
    }
}
