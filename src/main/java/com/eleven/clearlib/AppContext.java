/*
 * Keeps the application context in a static field for the library's classes to read, and can
 * create the scanner and pool singletons before the first scan needs them.
 */
package com.eleven.clearlib;

import android.content.Context;

import com.eleven.clearlib.thread.ThreadPool;

/**
 * Holds the application context the library works with.
 */
public class AppContext {
    /**
     * Null until init(Context) runs. CleanScanner and MemoryStats read it, so init(Context) must
     * come first.
     */
    public static Context context;

    public static void init(Context appContext) {
        // Storing the application context rather than the one passed in keeps this static field
        // from holding on to an Activity.
        context = appContext.getApplicationContext();
    }

    /**
     * Readies the scanner and the worker pool, so the first scan does not wait for them.
     */
    public static void init() {
        CleanScanner.getInstance();
        ThreadPool.getInstance();
    }
}
