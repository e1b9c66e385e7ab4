/*
 * Turns byte counts into readable sizes with 1024-based units: GB with two decimals, MB and KB
 * with one decimal, or none once the value passes 100, and plain bytes below 1024. String.format
 * uses the default locale, so the decimal separator can be a comma.
 */
package com.mobile.clean.util;

import android.util.Pair;

public class SizeFormatter {

    /**
     * Returns the number and the unit separately, for example 1536 gives ("1.5", "KB") and
     * 157286400 gives ("150", "MB").
     */
    public static Pair<String, String> formatSizeParts(final long size) {
        final long megaByte = 1024 * 1024;
        final long gigaByte = megaByte * 1024;
        if (size >= gigaByte) {
            return new Pair<>(String.format("%.2f", size / (float) gigaByte), "GB");
        } else if (size >= megaByte) {
            float mb = size / (float) megaByte;
            // Above 100 the decimal is dropped, so 150.4 MB shows as "150" and 99.5 MB as "99.5".
            final String pattern = mb > 100 ? "%.0f" : "%.1f";
            return new Pair<>(String.format(pattern, mb), "MB");
        } else if (size >= 1024) {
            float kb = size / (float) 1024;
            final String pattern = kb > 100 ? "%.0f" : "%.1f";
            return new Pair<>(String.format(pattern, kb), "KB");
        }
        // Sizes below 1024, including 0 and negative values, are shown as whole bytes.
        return new Pair<>(String.format("%d", size), "B");
    }


    /**
     * Same thresholds as formatSizeParts, with the unit joined on, for example 1536 gives "1.5KB".
     */
    public static String formatSize(final long size) {
        final long megaByte = 1024 * 1024;
        final long gigaByte = megaByte * 1024;
        if (size >= gigaByte) {
            return String.format("%.2fGB", size / (float) gigaByte);
        } else if (size >= megaByte) {
            float mb = size / (float) megaByte;
            final String pattern = mb > 100 ? "%.0fMB" : "%.1fMB";
            return String.format(pattern, mb);
        } else if (size >= 1024) {
            float kb = size / (float) 1024;
            final String pattern = kb > 100 ? "%.0fKB" : "%.1fKB";
            return String.format(pattern, kb);
        }
        return String.format("%dB", size);
    }


}
