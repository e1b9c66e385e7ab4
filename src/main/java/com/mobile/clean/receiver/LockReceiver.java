/*
 * Forwards screen broadcasts to RemindManager, with the intent's action turned into an event name
 * by AppUtils.toEventName.
 */
package com.mobile.clean.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobile.clean.core.RemindManager;
import com.mobile.clean.util.AppUtils;

/**
 * Screen on and off ask RemindManager whether a reminder is due ("lockscreen_on" /
 * "lockscreen_off").
 */
public class LockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Every action received is forwarded, so which broadcasts arrive depends on how the
        // receiver is registered.
        RemindManager.getInstance().checkRemind(context, AppUtils.toEventName(intent.getAction()));
    }
}
