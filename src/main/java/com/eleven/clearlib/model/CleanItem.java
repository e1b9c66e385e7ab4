/*
 * Carries one scan result: the files it covers, their size in bytes and a checked flag. Optional
 * package name, icon, apk state, version name and media id are filled in by setters, depending on
 * the category. Fields no setter touched keep Java defaults, so apkState reads 0, which is
 * APK_INSTALLED, even on items that are not apks.
 */
package com.eleven.clearlib.model;

import android.graphics.drawable.Drawable;

import java.io.File;
import java.util.List;

/**
 * One entry of a category: the files it stands for, their total size and whether it is checked.
 */
public class CleanItem {
    /**
     * Values CleanScanner sets through setApkState on apk items.
     */
    public static final int APK_INSTALLED = 0;
    public static final int APK_NOT_INSTALLED = 1;
    public static final int APK_DAMAGED = 2;

    /**
     * Apk items use the app label as name and the file name as title. The other scans pass the
     * same text for both.
     */
    private final String name;
    private final String title;
    /**
     * Held as passed. The scanner passes fixed-size lists, so adding to the list returned by
     * getFiles fails.
     */
    private final List<File> files;
    /**
     * Fixed at construction. For folders it is the recursive total at scan time, so later
     * deletions do not change it.
     */
    private final long size;
    private boolean checked;
    /** MediaStore _id of the first file, 0 when the media store has none. */
    private long id;
    private String packageName;
    private Drawable icon;
    private int apkState;
    private String versionName;

    public CleanItem(String name, String title, List<File> files, long size, boolean checked) {
        this.name = name;
        this.title = title;
        this.files = files;
        this.size = size;
        this.checked = checked;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public List<File> getFiles() {
        return files;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getApkState() {
        return apkState;
    }

    public void setApkState(int apkState) {
        this.apkState = apkState;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
