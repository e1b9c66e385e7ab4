/*
 * Checks usage-stats access through AppOpsManager for this process's uid and package.
 */
package com.mobile.clean.util;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

public class PermissionUtils {

    /**
     * Whether usage access (GET_USAGE_STATS) is granted to this app.
     */
    public static boolean hasPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Only MODE_ALLOWED counts as granted; every other mode returns false.
        return mode == AppOpsManager.MODE_ALLOWED;
    }
}
