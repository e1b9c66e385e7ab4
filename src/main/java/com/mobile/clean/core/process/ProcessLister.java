/*
 * Builds the process list by reading /proc directly: each numeric entry there is a process id, and
 * its cmdline file gives the name.
 */
package com.mobile.clean.core.process;

import com.mobile.clean.core.process.models.AndroidProcess;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the running processes from /proc.
 */
public class ProcessLister {

    /**
     * One entry per numeric directory of /proc whose cmdline can be read and is not empty (kernel
     * threads have none). The name is the first argument of the command line.
     */
    public static List<AndroidProcess> listProcesses() {
        List<AndroidProcess> processes = new ArrayList<>();
        // Null when /proc cannot be listed, which gives an empty list.
        File[] dirs = new File("/proc").listFiles();
        if (dirs == null) {
            return processes;
        }
        for (File dir : dirs) {
            // Skips entries of /proc whose names are not all digits, such as meminfo or self.
            if (!dir.isDirectory() || !isNumber(dir.getName())) {
                continue;
            }
            String name = readCmdline(new File(dir, "cmdline"));
            if (name != null && name.length() > 0) {
                processes.add(new AndroidProcess(name));
            }
        }
        return processes;
    }

    private static boolean isNumber(String name) {
        for (int i = 0; i < name.length(); i++) {
            if (!Character.isDigit(name.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    private static String readCmdline(File file) {
        try (FileInputStream in = new FileInputStream(file)) {
            // cmdline holds the arguments separated by NUL bytes. Only one read of up to 512 bytes
            // is made, so a longer first argument is cut off at 512 bytes.
            byte[] buffer = new byte[512];
            int length = in.read(buffer);
            if (length <= 0) {
                return null;
            }
            int end = 0;
            // Stops at the first NUL to keep only the first argument. For example,
            // "com.example.app:remote" followed by NUL and "--flag" yields
            // "com.example.app:remote".
            while (end < length && buffer[end] != 0) {
                end++;
            }
            return new String(buffer, 0, end, "UTF-8").trim();
        } catch (IOException e) {
            // A process that exits during the listing, or whose cmdline cannot be read, lands here
            // and is skipped.
            return null;
        }
    }
}
