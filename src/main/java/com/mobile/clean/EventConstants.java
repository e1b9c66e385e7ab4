/*
 * Two constant tables of broadcast intent action strings and short event names.
 */
package com.mobile.clean;

public interface EventConstants {
    /**
     * Both arrays hold eight entries in matching order, so the same index pairs an action with its
     * name: index 7 pairs SCREEN_OFF with lockscreen_off.
     */
    String[] actions = new String[]{
            "android.intent.action.ACTION_POWER_CONNECTED","android.intent.action.ACTION_POWER_DISCONNECTED","android.intent.action.PACKAGE_ADDED","android.intent.action.PACKAGE_REMOVED","android.media.VOLUME_CHANGED_ACTION","android.net.conn.CONNECTIVITY_CHANGE","android.intent.action.SCREEN_ON","android.intent.action.SCREEN_OFF"
    };

    String[] eventNames = new String[]{
            "usb_connected","usb_disconnected","install_newapp","uninstall_app","volume_click","wifi_changed","lockscreen_on","lockscreen_off"
    };
}
