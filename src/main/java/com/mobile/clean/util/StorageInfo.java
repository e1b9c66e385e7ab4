package com.mobile.clean.util;

/**
 * store size , in bytes
 */
public class StorageInfo {
    /**
     * total size, in bytes
     */
    public long totalBytes;
    /**
     * available size, in bytes
     */
    public long availableBytes;
}
