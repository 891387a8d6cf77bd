/*
 * Builds zero-padded date-time strings from separate numeric fields and supplies a fixed-pattern
 * formatter for compact timestamps.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class MyTimeUtils {
    private static String TAG = "MyTimeUtils";
    /**
     * Pads single-digit values to two characters, e.g. 7 becomes "07" while 12 stays "12".
     */
    public static String doubleNumber(int number) {
        if (number >= 10) {
            return number + "";
        } else {
            return "0" + number;
        }
    }

    /**
     * 日期为：yyyy-MM-dd HH:mm格式
     */
    public static String getFormateYYMMDDHHMM(final Integer year, final Integer month, final Integer day,
                                               final Integer hour, final Integer minute) {
        // Passes zero seconds, so the result always ends in ":00" even though the format above
        // shows only minutes.
        return getFormateYYMMDDHHMMSS(year, month, day, hour, minute, 0);
    }

    /**
     * 日期为：yyyy-MM-dd HH:mm:ss格式
     */
    public static String getFormateYYMMDDHHMMSS(final Integer year, final Integer month, final Integer day, final Integer hour,
                                                final Integer minute,final Integer second) {
        // The year is printed without padding, and unboxing any null argument throws
        // NullPointerException.
        return year + "-" + doubleNumber(month) + "-" + doubleNumber(day) + " " + doubleNumber(hour) + ":" + doubleNumber(minute) + ":" + doubleNumber(second);
    }

    public static SimpleDateFormat getServerDateFormaterToSec() {
        // A new instance per call means no formatter is shared between threads; the English locale
        // keeps the pattern's digits unaffected by the device locale.
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
    }
}
