/*
 * Converts dp to pixels using the display's density and reads the screen size from the display
 * metrics. log writes through Logger, so it prints only while Logger's debug flag is on.
 */
package com.mobile.clean.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Screen measures in pixels, and a log line for a numbered action.
 */
public class ActionLogger {

    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }

    public static int dpToPx(int dp, Context context) {
        // Rounds to the nearest pixel. For example, 10 dp at density 2.75 is 27.5 px, which rounds
        // to 28.
        return Math.round(dpToPx(context.getResources(), dp));
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static void log(int action, Context context) {
        // Writes the action number and the package name at info level under Logger's tag.
        Logger.log("action " + action + " in " + context.getPackageName());
    }
}
