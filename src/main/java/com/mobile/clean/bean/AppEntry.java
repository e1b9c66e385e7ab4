package com.mobile.clean.bean;

import android.graphics.drawable.Drawable;

/**
 * A new entry starts with state 1 and checked true, so it counts as selected until cleared.
 */
public class AppEntry {

	private long size;
	private Drawable icon;
	private String packageName;
	private String appName;
	private int state = 1;
	private boolean checked = true;

	public String getPackageName() {
		return packageName;
	}

	public void setState(int state) {
		this.state = state;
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

	public int getState() {
		return state;
	}

	public boolean isChecked() {
		return checked;
	}

}
