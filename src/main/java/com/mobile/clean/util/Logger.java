/*
 * Gates android.util.Log calls on a debug flag held by the single instance. Each static method
 * reads the flag through isOn on every call, so setDebug takes effect at once.
 */
package com.mobile.clean.util;

import android.util.Log;

/**
 * Writes to android.util.Log, but only while debug is on.
 */
public class Logger {
    private static final String TAG = "MobileClean";
    /**
     * Eager singleton. debug starts false, so nothing is logged until setDebug(true).
     */
    private static final Logger instance = new Logger();
    private boolean debug;

    public static Logger getInstance() {
        return instance;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    private static boolean isOn() {
        return instance.debug;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        if (isOn()) {
            // String.valueOf turns a null message into the text "null" rather than passing null to
            // Log.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void verbose(String msg) {
        verbose(TAG, msg);
    }

    public static void verbose(String tag, String msg) {
        if (isOn()) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void debug(String msg) {
        if (isOn()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void print(String msg) {
        log(msg);
    }

    public static void printError(Throwable e) {
        if (isOn()) {
            // Logs the throwable's toString as the message, together with its stack trace.
            Log.e(TAG, String.valueOf(e), e);
        }
    }
}
