/*
 * Plain data holder for one installed app, filled through setters. It computes nothing, and each
 * field stays at Java's default (null, 0 or false) until it is set.
 */
package com.mobile.clean.bean;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the app manager lists it.
 */
public class AppInfo {
    /**
     * Kept as a path string, not a File.
     */
    private String cacheDir;
    /**
     * Stored as given; the holder loads nothing itself.
     */
    private Drawable appIcon;
    private int uid;
    private boolean userApp;
    private boolean inRom;
    private String appName;
    private String packname;
    private String version;
    private long lastUpdateTime;
    private long pkgSize;

    public String getCacheDir() {
        return cacheDir;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setUserApp(boolean userApp) {
        this.userApp = userApp;
    }

    public void setInRom(boolean inRom) {
        this.inRom = inRom;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackname() {
        return packname;
    }

    public void setPackname(String packname) {
        this.packname = packname;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public long getPkgSize() {
        return pkgSize;
    }

    public void setPkgSize(long pkgSize) {
        this.pkgSize = pkgSize;
    }
}
