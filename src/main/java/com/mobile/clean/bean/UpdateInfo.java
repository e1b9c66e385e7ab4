/*
 * Serializable bundle of update details: a result code, message, modify date, title, version name
 * and an auto-hint flag, each exposed by plain getters and setters.
 */
package com.mobile.clean.bean;

import java.io.Serializable;

public class UpdateInfo implements Serializable {
    /**
     * Code starts at 0 and auto-hint at false until set; the modify date is kept as text rather
     * than a millisecond count.
     */
    private int code = 0;
    private String msg;
    private String modifyDate;
    private String title;
    private String versionName;
    private boolean autoHint= false;

    public int getCode() {
        return this.code;
    }

    public String getModifyDate() {
        return this.modifyDate;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getTitle() {
        return this.title;
    }

    public String getVersionName() {
        return this.versionName;
    }

    public boolean isAutoHint() {
        return this.autoHint;
    }

    public void setAutoHint(boolean autoHint) {
        this.autoHint = autoHint;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }
}
