/*
 * LitePal-stored switch for one position, holding an enabled flag as an int and a modification
 * time. Identity is the position alone, matching its unique column, and updateData writes changes
 * back to this object's stored row.
 */
package com.mobile.clean.bean;

import android.text.TextUtils;

import org.litepal.annotation.Column;
import org.litepal.crud.LitePalSupport;

public class RemindState extends LitePalSupport {
    /**
     * 对应的弹窗位置标识
     */
    @Column(unique = true)
    private String position;
    /**
     * 是否启用
     */
    private int enable;
    private long modifyDate;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj instanceof RemindState) {
            RemindState remindState = (RemindState) obj;
            return TextUtils.equals(this.getPosition(), remindState.getPosition());
        }

        return false;
    }

    public int getEnable() {
        return enable;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public String getPosition() {
        return position;
    }

    @Override
    public int hashCode() {
        int result = 17;
        // A null position makes this throw NullPointerException, while equals treats two null
        // positions as equal.
        result = 31 * result + getPosition().hashCode();
        return result;
    }

    public boolean isEnable() {
        // Only 1 counts as enabled; 0, 2 or -1 all read as disabled.
        return enable == 1;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    @Override
    public String toString() {
        return "RemindState{" +
                "position='" + position + '\'' +
                ", enable=" + enable +
                ", modifyDate=" + modifyDate +
                '}';
    }

    public void updateData() {
        // Updates by the id LitePal assigned on save, so the object must have been saved or loaded
        // first.
        this.update(getBaseObjId());
    }
}
