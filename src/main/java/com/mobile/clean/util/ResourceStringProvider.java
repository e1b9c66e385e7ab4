/*
 * Returns string resources by id, but first checks a map of overrides keyed by the resource's
 * entry name. A single shared instance is kept, built from the application context.
 */
package com.mobile.clean.util;

import android.content.Context;

import java.util.Map;

public class ResourceStringProvider {

    private static final String TAG = ResourceStringProvider.class.getSimpleName();
    Context context;
    Map<String, String> overrides = null;
    private static ResourceStringProvider instance = null;

    public ResourceStringProvider(Context context) {
        this.context = context;
    }

    public static ResourceStringProvider getInstance(Context context) {
        if (instance == null) {
            // The application context avoids holding an Activity. The lazy setup is not
            // synchronized.
            instance = new ResourceStringProvider(context.getApplicationContext());
        }
        return instance;
    }

    public String getString(int resId) {
        String value = "";
        try {
            // Overrides are matched by entry name, for example "app_name", not by numeric id.
            String name = context.getResources().getResourceEntryName(resId);
            value = overrides != null && overrides.containsKey(name) ? overrides.get(name) : context.getString(resId);
        } catch (Exception e) {
        }
        return value;
    }

}
