/*
 * Row type persisted through LitePal, since it extends LitePalSupport: each record keeps a date
 * string, a position string and a show time in milliseconds, with plain accessors and a toString.
 */
package com.mobile.clean.bean;

import org.litepal.crud.LitePalSupport;

public class RemindRecord extends LitePalSupport {
    /***
     * 提醒时间
     */
    private String date;
    /**
     * Position is free text; nothing here ties it to a RemindState of the same position.
     */
    private String position;
    /**
     * 提醒显示的时间（毫秒）
     */
    private long showTime;

    public String getDate() {
        return date;
    }

    public String getPosition() {
        return position;
    }

    public long getShowTime() {
        return showTime;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    @Override
    public String toString() {
        return "RemindRecord{" +
                "date='" + date + '\'' +
                ", position='" + position + '\'' +
                ", showTime=" + showTime +
                '}';
    }
}
