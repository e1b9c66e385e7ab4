/*
 * Turns each battery broadcast into a percent kept in a static field that other code reads.
 */
package com.mobile.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

/**
 * Keeps the battery level in percent from ACTION_BATTERY_CHANGED.
 */
public class BatteryReceiver extends BroadcastReceiver {
    /**
     * Stays 0 until the first broadcast with both extras arrives.
     */
    public static int batteryLevel;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Skips intents missing either extra, which then reads -1. Example: level 45 on scale 50
        // gives 45 × 100 / 50 = 90.
        if (level >= 0 && scale > 0) {
            batteryLevel = level * 100 / scale;
        }
    }
}
