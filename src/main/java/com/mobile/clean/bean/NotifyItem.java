/*
 * Mutable record of one notification's title, text, package, icon, flags, id and post time.
 * Identity rests on the package name and notification id alone: equals and hashCode both use just
 * these two, so items that differ only in title, text or time count as the same one in sets and
 * maps.
 */
package com.mobile.clean.bean;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public class NotifyItem {

	private String title;
	private String content;
	private String packageName;
	private String appName;
	private Drawable smallIcon;
	private int flags;
	private int notifyId;
	private boolean customized = false;  //  是否是自定义通知

	public void setFlags(int flags) {
		this.flags = flags;
	}


	public long getWhen() {
		return when;
	}

	public void setWhen(long when) {
		this.when = when;
	}

	private long when;



	public void setSmallIcon(Drawable smallIcon) {
		this.smallIcon = smallIcon;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNotifyId(int notifyId) {
		this.notifyId = notifyId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageName() {
		return packageName;
	}

	public Drawable getSmallIcon() {
		return smallIcon;
	}

	public int getNotifyId() {
		return notifyId;
	}

	public NotifyItem() {

	}

	public NotifyItem(boolean customized) {
		this.customized = true;
	}

	public boolean isCustomized() {
		return customized;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof NotifyItem) {
			NotifyItem notifyItem = (NotifyItem) obj;
			// TextUtils.equals treats two null package names as equal.
			return TextUtils.equals(getPackageName(), notifyItem.getPackageName()) && getNotifyId() == notifyItem.getNotifyId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		int result = 17;
		// A null package name makes getPackageName().hashCode() throw NullPointerException, so an
		// item needs a package set before it is hashed. Example: package "a" (hash 97) and id 5
		// give (17*31+97)*31+5 = 19349.
		result = 31 * result + getPackageName().hashCode();
		result = 31 * result + getNotifyId();
		return result;
	}

	@Override
	public String toString() {
		return "NotifyItem{" +
				"title='" + title + '\'' +
				", content='" + content + '\'' +
				", packageName='" + packageName + '\'' +
				", appName='" + appName + '\'' +
				", smallIcon=" + smallIcon +
				", flags=" + flags +
				", notifyId=" + notifyId +
				", when=" + when +
				'}';
	}
}
