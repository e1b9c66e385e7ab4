/*
 * Groups a scan's items under a type string and a check state. Equality and hashing go by type
 * alone, so a set or map holds at most one category per type.
 */
package com.eleven.clearlib.model;

import java.util.List;

/**
 * One kind of junk: "ad", "app_cache", "apk", "redisual" or "big_file", with its items.
 * Two categories are equal when their types are.
 */
public class CleanCategory {
    /**
     * CleanScanner uses CHECK_ALL for categories whose items start checked and CHECK_NONE for
     * those whose items start unchecked.
     */
    public static final int CHECK_ALL = 0;
    public static final int CHECK_NONE = 2;

    private final String type;
    private final List<CleanItem> items;
    private int checkState;

    public CleanCategory(String type, List<CleanItem> items, int checkState) {
        this.type = type;
        // The list is stored as passed, so later changes the caller makes to it show through
        // getItems.
        this.items = items;
        this.checkState = checkState;
    }

    public String getType() {
        return type;
    }

    public List<CleanItem> getItems() {
        return items;
    }

    public int getCheckState() {
        return checkState;
    }

    /**
     * Changes only this field and leaves each item's own checked flag alone.
     */
    public void setCheckState(int checkState) {
        this.checkState = checkState;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CleanCategory)) {
            return false;
        }
        CleanCategory other = (CleanCategory) o;
        // Null-safe comparison that agrees with hashCode, so equal categories hash alike.
        return type == null ? other.type == null : type.equals(other.type);
    }

    @Override
    public int hashCode() {
        return type == null ? 0 : type.hashCode();
    }
}
