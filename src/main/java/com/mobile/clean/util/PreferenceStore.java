/*
 * Gives typed read and write access to one private SharedPreferences file through a lazily built
 * singleton. Reads pass the caller's default through to the store. Writes take a sync flag that
 * picks commit, which writes to disk before returning, over apply, which updates memory at once
 * and writes to disk in the background.
 */
package com.mobile.clean.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public final class PreferenceStore {

    /**
     * Volatile so the double-checked lock in getInstance hands a fully built store to other
     * threads.
     */
    private static volatile PreferenceStore instance;
    private SharedPreferences prefs;

    private PreferenceStore(String preferenceName, int mode) {
        prefs = AppUtils.getAppContext().getSharedPreferences(preferenceName, mode);
    }

    /**
     * Lazily creates the shared store under the class lock. The app context from AppUtils must be
     * available by the first call.
     */
    public static PreferenceStore getInstance() {
        if (instance == null) {
            synchronized (PreferenceStore.class) {
                if (instance == null) {
                    instance = new PreferenceStore("acdeb1cavce", Context.MODE_PRIVATE);
                }
            }
        }
        return instance;
    }

    public long getLong(String keyId) {
        // A missing key reads as -1.
        return getLong(keyId, -1L);
    }

    /**
     * The puts without a sync argument always write with apply, never commit.
     */
    public void putLong(String key, long value) {
        this.putLong(key, value, false);
    }

    /**
     * Each call opens its own editor, so every put is written on its own rather than batched with
     * others.
     */
    public void putLong(String key, long value, boolean sync) {
        if (sync)
            prefs.edit().putLong(key, value).commit();
        else
            prefs.edit().putLong(key, value).apply();
    }

    public void putStringSet(String key, Set<String> value) {
        this.putStringSet(key, value, false);
    }

    public void putStringSet(String key, Set<String> value, boolean sync) {
        if (sync)
            prefs.edit().putStringSet(key, value).commit();
        else
            prefs.edit().putStringSet(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        this.putBoolean(key, value, false);
    }

    public void putBoolean(String key, boolean value, boolean sync) {
        if (sync)
            prefs.edit().putBoolean(key, value).commit();
        else
            prefs.edit().putBoolean(key, value).apply();
    }

    public long getLong(String keyId, long defValue) {
        return prefs.getLong(keyId, defValue);
    }

    public Set<String> getStringSet(String key, Set<String> defValue) {
        // When the key is absent, the caller's defValue comes back as is.
        return prefs.getStringSet(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }
}
