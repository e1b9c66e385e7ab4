/*
 * Formats millisecond timestamps as a yyyy-MM-dd date or as a localized relative phrase built from
 * app string resources. Once the gap reaches seven days it falls back to the plain date.
 */
package com.mobile.clean.util;

import com.mobile.clean.MainApplication;
import com.mobile.clean.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * Format the date and time
     */
    public static String formatDate(long timestamp) {
        Date date = new Date(timestamp);
        String pattern = "yyyy-MM-dd";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        return simpleDateFormat.format(date);
    }

    /**
     * Formats the date and time, showing the duration between the current time and the specified time (such as: 30 minutes ago, 5 hours ago..)
     */
    public static String formatRelativeTime(long timestamp) {
        String timeString = null;

        long intervalMs;
        if (timestamp == 0) {// zero, the unknown time
            return null;
        } else {
            intervalMs = System.currentTimeMillis() - timestamp;
            // Future timestamps are clamped to 0 so they read as 0 seconds ago.
            intervalMs = intervalMs >= 0 ? intervalMs : 0;
            if (intervalMs < 60000) {
                timeString = MainApplication.appContext.getString(R.string.seconds_before, intervalMs / 1000);
            } else if (intervalMs < 3600000) {
                // Example: a gap of 90,000 ms passes the first test, then gives 90 seconds divided
                // by 60, which is 1 minute.
                long mins = (intervalMs / 1000) / 60;
                timeString = MainApplication.appContext.getString(R.string.minutes_before, mins);
            } else if (intervalMs < 86400000) {
                // Dividing by 60, 60 and 1000 in turn equals dividing by 3,600,000, so 7,200,000
                // ms gives 2 hours.
                long hours = ((intervalMs / 60) / 60) / 1000;
                timeString = MainApplication.appContext.getString(R.string.hours_before, hours);
            } else if (((intervalMs / 1000) / 60) / 60 / 24 < 7) {
                long days = (((intervalMs / 1000) / 60) / 60) / 24;
                timeString = MainApplication.appContext.getString(R.string.days_before, days);
            } else {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                timeString = sdf.format(new Date(timestamp));
            }
        }
        return timeString;
    }
}
