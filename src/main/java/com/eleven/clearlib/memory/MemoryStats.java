/*
 * Reads system memory through ActivityManager.getMemoryInfo on every call, so each value is
 * current. AppContext.init(Context) must run first.
 */
package com.eleven.clearlib.memory;

import android.app.ActivityManager;
import android.content.Context;

import com.eleven.clearlib.AppContext;

public class MemoryStats {

    private static ActivityManager.MemoryInfo readMemoryInfo() {
        ActivityManager am = (ActivityManager) AppContext.context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    /**
     * Total memory in bytes.
     */
    public static long getTotalMemory() {
        return readMemoryInfo().totalMem;
    }

    /**
     * Used memory in percent, 0 to 100.
     */
    public static int getUsedPercent() {
        ActivityManager.MemoryInfo info = readMemoryInfo();
        // Guards the division below when the total is reported as zero.
        if (info.totalMem <= 0) {
            return 0;
        }
        // Example: a total of 4,000 MB with 1,000 MB available gives 3,000 × 100 / 4,000 = 75.
        // Multiplying before dividing keeps integer division from truncating the fraction to 0.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
