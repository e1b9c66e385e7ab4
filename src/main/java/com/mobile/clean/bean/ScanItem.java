package com.mobile.clean.bean;

/**
 * Plain holder with public fields; count starts at 0 and selected at false.
 */
public class ScanItem {
    public int count;
    public boolean selected;
    public String title;
}
