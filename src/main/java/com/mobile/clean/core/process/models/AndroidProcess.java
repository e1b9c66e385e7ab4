/*
 * Holds one process name read by ProcessLister; the field is public and can be reassigned.
 */
package com.mobile.clean.core.process.models;

/**
 * A running process, named as in /proc/<pid>/cmdline (e.g. "com.example.app:remote").
 */
public class AndroidProcess {
    public String processName;

    public AndroidProcess(String processName) {
        this.processName = processName;
    }
}
