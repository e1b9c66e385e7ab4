package com.mobile.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.clean.core.RemindManager;
import com.mobile.clean.util.AppUtils2;

/**
 * Screen on and off ask RemindManager whether a reminder is due ("lockscreen_on" /
 * "lockscreen_off").
 */
public class LockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_SCREEN_OFF.equals(action)) {
            RemindManager.getInstance().checkRemind(context, AppUtils2.mapResourceName(action));
        }
    }
}
