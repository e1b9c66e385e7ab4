/*
 * Paints the status bar behind an activity in a solid colour.
 */
package com.mobile.clean.util;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

public class StatusBarUtils {

    /**
     * Gives the activity's status bar the colour (an ARGB value, not a resource id).
     */
    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The translucent flag is cleared and system bar backgrounds are turned on;
        // setStatusBarColor has no visible effect without both.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // Window.setStatusBarColor exists only from API level 21.
        window.setStatusBarColor(color);
    }
}
