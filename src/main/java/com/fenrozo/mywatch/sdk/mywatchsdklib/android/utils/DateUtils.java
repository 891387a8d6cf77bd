package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class DateUtils {

    /**
     * The current local date and time under the keys year, month (1-12), day, hour, minute and
     * second.
     */
    public static Map<String, Object> getDate() {
        Calendar calendar = Calendar.getInstance();
        Map<String, Object> date = new HashMap<>();
        date.put("year", calendar.get(Calendar.YEAR));
        date.put("month", calendar.get(Calendar.MONTH) + 1);
        date.put("day", calendar.get(Calendar.DAY_OF_MONTH));
        date.put("hour", calendar.get(Calendar.HOUR_OF_DAY));
        date.put("minute", calendar.get(Calendar.MINUTE));
        date.put("second", calendar.get(Calendar.SECOND));
        return date;
    }
}
