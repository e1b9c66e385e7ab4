/*
 * Returns today's date as a year-month-day string, building a new SimpleDateFormat on each call so
 * that no formatter instance is shared between callers.
 */
package com.mobile.clean;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatHelper {

    private static String datePattern = "yyyy-MM-dd";

    public static String formatCurrentDate(){
        SimpleDateFormat format = new SimpleDateFormat(datePattern);
        return format.format(new Date());
    }
}
