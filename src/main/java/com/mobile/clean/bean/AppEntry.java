/*
 * Value holder for one app entry: size, icon, package name, app name, process count and a checked
 * flag, each set and read through plain accessors with no checks or side effects.
 */
package com.mobile.clean.bean;

import android.graphics.drawable.Drawable;

/**
 * A new entry starts with process count 1 and checked true, so it counts as selected until cleared.
 */
public class AppEntry {

	/**
	 * Nothing in this class fills the size, so it stays 0 until setSize is called.
	 */
	private long size;
	private Drawable icon;
	private String packageName;
	private String appName;
	private int processCount = 1;
	private boolean checked = true;

	public String getPackageName() {
		return packageName;
	}

	public void setProcessCount(int processCount) {
		this.processCount = processCount;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppName() {
		return appName;
	}

	public long getSize() {
		return size;
	}

	public int getProcessCount() {
		return processCount;
	}

	public boolean isChecked() {
		return checked;
	}

}
