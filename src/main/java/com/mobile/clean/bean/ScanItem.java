package com.mobile.clean.bean;

/**
 * Plain holder with public fields; type starts at 0 and scanned at false.
 */
public class ScanItem {
    public int type;
    public boolean scanned;
    public String title;
}
