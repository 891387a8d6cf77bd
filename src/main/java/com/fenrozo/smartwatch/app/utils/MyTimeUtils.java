/*
 * Calendar-based helpers that shift dates by minutes, days, weeks, months and years, snap dates to
 * the start or end of a day, hour, week, month or year, build lists and arrays of consecutive
 * days, and turn dates and second counts into display strings. Methods that do calendar arithmetic
 * each create their own Calendar through Calendar.getInstance, so results follow the device's
 * default time zone and locale, and the only static field is the log tag. Many shifts write an
 * out-of-range field and rely on the default lenient Calendar to roll it into the neighbouring
 * month or year. Larger helpers are built from smaller ones, for example getWeekDatesOfDate from
 * getCurWeekFirstDay and getFutureDate. Weekday and duration labels come from string resources.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.logging.AppLog;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MyTimeUtils {

    /**
     * Log tag, used only by the weekday trace in getWeekByDate.
     */
    private static String TAG = MyTimeUtils.class.getSimpleName();


    /**
     * 时间格式化
     */
    public static String format(Date date, DateFormat dateFormat) {
        return dateFormat.format(date);
    }

    /**
     * 获取N分钟后的时间
     *
     * @param minutes
     */
    public static Date getTimeAfterNMinutes(int minutes) {
        // The current time from TimeUtils is the base, so a negative count gives a time in the
        // past.
        return getTimeAfterNMinutes(TimeUtils.getNowDate(), minutes);
    }

    /**
     * 获取某个时间N分钟后的时间
     *
     * @param date
     * @param minutes
     */
    public static Date getTimeAfterNMinutes(Date date, int minutes) {

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.add carries into hours, days and beyond, e.g. 23:50 plus 15 minutes gives 00:05
        // of the next day; a negative count moves back the same way.
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }


    /**
     * 获得今天之后的某日
     */
    public static Date getFutureDate(int afterDay) {
        Date today = new Date();
        return getFutureDate(today, afterDay);
    }

    /**
     * 获得某日之后的某日
     */
    public static Date getFutureDate(Date date, int afterDay) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Writing a day number outside the month relies on the lenient default Calendar to roll
        // over: day 30 plus 3 in a 31-day month becomes day 2 of the next month. The time of day
        // is kept and a negative count moves back.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + afterDay);
        return calendar.getTime();
    }


    /**
     * 获得某个时间日期数据
     */
    public static Date getDate(int year, int month, int date) {
        // The month is zero-based as in Calendar (0 is January), and hour, minute, second and
        // millisecond stay those of the moment of the call.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DATE, date);
        return calendar.getTime();
    }

    /**
     * 获得今天的日期的前几天
     */
    public static Date getOldDate1(int date) {
        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Subtracts n days from today, keeping the time of day; day 3 minus 5 rolls back into the
        // previous month, and a negative n moves forward. getAfterNMonthContinueDays and
        // getAfterWeekDays1 build their lists from this.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - date);
        return calendar.getTime();

    }

    /**
     * 获得某日的前一天
     */
    public static Date getOldDate1(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // One day earlier at the same time of day; the lenient calendar turns day 0 into the last
        // day of the previous month, and of the previous year in January.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
        return calendar.getTime();

    }


    /**
     * 获得N个月前的时间（月份只保留/月）
     */
    @Nullable
    public static String getOldMonth(int month, SimpleDateFormat d) {
        Date date = new Date();
        Calendar instance = Calendar.getInstance();
        instance.setTime(date);
        // The day of month is kept, so a day past the end of the target month rolls forward, e.g.
        // the 31st moved back into a 30-day month becomes the 1st of the month after it.
        instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) - month);
        date = null;
        try {
            // Formatting and parsing again reduces the date to the fields the pattern holds before
            // it is formatted once more for the result; a ParseException is only printed.
            date = d.parse(d.format(instance.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d.format(date);

    }

    /**
     * 获得N个月前的日历
     */
    public static Calendar getOldMonth(int month) {
        Calendar instance = Calendar.getInstance();
        // Shifts the month of the current moment, keeping day and time; months below zero roll
        // into earlier years. A new Calendar is returned on each call, so callers such as
        // getAfterMonthFullDay may change it.
        instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) - month);
        return instance;
    }

    /**
     * 获得N个月后的日历
     */
    public static Calendar getAfterMonth(int month) {
        Calendar instance = Calendar.getInstance();
        // Same as getOldMonth(int) in the forward direction; months above 11 roll into later
        // years.
        instance.set(Calendar.MONTH, instance.get(Calendar.MONTH) + month);
        return instance;
    }

    /**
     * 获得N个月前那个月的第一天
     */
    public static Date getFirstDayOfMonth(int month) {
        Calendar instance1 = Calendar.getInstance();
        instance1.setTime(TimeUtils.getNowDate());
        // The month is moved and the day set to 1 with no read in between, so the lenient calendar
        // resolves both together and today's day number cannot push the month forward.
        instance1.set(Calendar.MONTH, instance1.get(Calendar.MONTH) - month);
        instance1.set(Calendar.DATE, 1);
        instance1.set(Calendar.HOUR_OF_DAY, 0);
        instance1.set(Calendar.MINUTE, 0);
        instance1.set(Calendar.SECOND, 0);
        Date firstDay = instance1.getTime();
        // Passed through the Date overload so the milliseconds are cleared as well.
        return getFirstDayOfMonth(firstDay);
    }

    /**
     * 获得该日期的这个月的第一天
     */
    public static Date getFirstDayOfMonth(Date month) {
        Calendar instance1 = Calendar.getInstance();
        instance1.setTime(month);
        instance1.set(Calendar.DATE, 1);
        instance1.set(Calendar.HOUR_OF_DAY, 0);
        instance1.set(Calendar.MINUTE, 0);
        instance1.set(Calendar.SECOND, 0);
        // Clearing milliseconds makes the result exactly midnight, so it can serve as the
        // inclusive start of a month range.
        instance1.set(Calendar.MILLISECOND, 0);
        return instance1.getTime();
    }

    /**
     * 获得几年前今年的第一个月的第一天
     */
    public static Date getYearFirstMonthDay(int year) {
        Calendar instance1 = Calendar.getInstance();
        instance1.setTime(TimeUtils.getNowDate());
        // The year is moved first, then the Date overload snaps it to the first of January at
        // 00:00:00.
        instance1.set(Calendar.YEAR, instance1.get(Calendar.YEAR) - year);
        return getYearFirstMonthDay(instance1.getTime());
    }

    /**
     * 获得该日期的年份一个月的第一天
     */
    public static Date getYearFirstMonthDay(Date month) {
        Calendar instance1 = Calendar.getInstance();
        instance1.setTime(month);
        // Month and day are both set before any read, so the result is the first of January;
        // milliseconds keep their current value.
        instance1.set(Calendar.MONTH, 0);
        instance1.set(Calendar.DAY_OF_MONTH, 1);
        instance1.set(Calendar.HOUR_OF_DAY, 0);
        instance1.set(Calendar.MINUTE, 0);
        instance1.set(Calendar.SECOND, 0);
        return instance1.getTime();
    }


    /**
     * 获取某个时间段的所有时间
     */
    public static List<Date> getAfterNMonthContinueDays(int months) {

        List<Date> datelist = new ArrayList<>();

        // Number of days, as TimeUtils measures them, between the moment N months ago and now.
        int days = (int) TimeUtils.getTimeSpanByNow(getOldMonth(months).getTime(), TimeConstants.DAY);

        // The bound is inclusive: one entry for each i from 0 to days, each being today minus i
        // days at the current time of day, so the list runs from today backwards.
        for (int i = 0; i <= days; i++) {
            datelist.add(getOldDate1(i));
        }
        return datelist;
    }

    /**
     * 获取当月总天数
     */
    public static int getDaysOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // getActualMaximum gives the real length of the date's month, e.g. 29 for February in a
        // leap year and 28 otherwise.
        return calendar.getActualMaximum(Calendar.DATE);
    }

    /**
     * 获取当月总天数
     */
    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Gives the same result as getDaysOfMonth, since DATE and DAY_OF_MONTH are the same
        // Calendar field.
        int days = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return days;
    }


    /**
     * 获得该月的最后一秒
     */
    public static Date getLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The day count comes from the incoming date, so a February in a non-leap year gives the
        // 28th, and the time is then pushed to the last millisecond of that day.
        calendar.set(Calendar.DATE, getDaysOfMonth(date));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date yearFirstMonthDay = calendar.getTime();
        return yearFirstMonthDay;
    }


    /**
     * 年份最后一个月的最后一天
     */
    public static Date getYearLastMonthDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // December is set before its length is read below, so the day becomes 31; milliseconds
        // keep their current value.
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DATE, getDaysOfMonth(calendar.getTime()));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        Date yearFirstMonthDay = calendar.getTime();
        return yearFirstMonthDay;
    }


    /**
     * 年份天数
     */
    public static int getDaysOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // 365 or 366 depending on whether the date's year is a leap year.
        return calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
    }


    /**
     * 获取某个时间段的所有时间
     */
    public static List<Date> getAfterMonthFullDay(int month) {

        List<Date> datelist = new ArrayList<>(32);
        Calendar currentMonth = getOldMonth(month);
        // The day is set to 1 before anything reads the calendar, so a current day such as the
        // 31st cannot spill the shifted month into the next one, and the maximum below is that of
        // the target month.
        currentMonth.set(Calendar.DAY_OF_MONTH, 1);

        int maximum = currentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);

        for (int i = 1; i <= maximum; i++) {
            // Each entry is a snapshot taken before the calendar advances, all sharing the current
            // time of day; a 30-day month yields 30 dates from the 1st to the 30th.
            datelist.add(currentMonth.getTime());
            currentMonth.add(Calendar.DATE, 1);   //把日期往后增加一天.整数往后推,负数往前移动
        }
        return datelist;
    }

    /**
     * 获取某个时间段的所有时间
     */
    public static List<Date> getAfterWeekDays1(int week) {

        List<Date> datelist = new ArrayList<>();
        // For week 1, i runs from 7 down to 1, giving today minus 6 days through today, oldest
        // first; week 2 gives the seven days before those.
        int position = week * 7;

        for (int i = position; i > (position - 7); i--) {
            datelist.add(getOldDate1(i - 1));
        }
        return datelist;
    }


    /**
     * 获得几周前的日期
     */
    public static Date getCurWeekFirtDay(int week) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(TimeUtils.getNowDate());
        // First moves back whole weeks, then subtracts today's day of week minus one (Sunday is 1
        // in Calendar), landing on the Sunday of that week. Because the first step is a multiple
        // of 7, today's weekday also holds for the shifted date; on a Wednesday (4), week 0 goes
        // back 3 days.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - week * 7);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - TimeUtils.getValueByCalendarField(TimeUtils.getNowDate(), Calendar.DAY_OF_WEEK) + 1);
        // Hour, minute and second are cleared; milliseconds keep their current value.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    public static Date getCurWeekFirtDay() {
        // Week 0 is the current week.
        return getCurWeekFirtDay(0);
    }

    /**
     * 获取某个时间段的所有时间
     */
    public static Date[] getWeekDatesOfDate(Date date) {
        Date[] dates = new Date[7];
        // Starts at that week's Sunday at 00:00:00 and adds 0 to 6 days, so dates[0] is Sunday and
        // dates[6] is Saturday.
        Date curWeekFirstDay = MyTimeUtils.getCurWeekFirstDay(date);
        for (int i = 0; i < 7; i++) {
            dates[i] = getFutureDate(curWeekFirstDay, i);
        }
        return dates;
    }


    /**
     * 获得今天的日期的前几天
     */
    @Nullable
    public static String getOldDate(int date, SimpleDateFormat dateFormat) {

        Date today = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        // Lenient subtraction keeps the time of day; going back past the 1st rolls into the
        // previous month.
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - date);  //把日期往前减少一天.若想把日期向后推一天则将负数改为正数
        today = null;
        try {
            // Round trip through the given pattern, so the returned text holds only the fields it
            // keeps; a ParseException is printed and not rethrown.
            today = dateFormat.parse(dateFormat.format(calendar.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateFormat.format(today);

    }


    /**
     * 获取今天之前指定天数的日期（日）
     */
    public static String getOldDateDD(int date) {
        // The "dd" pattern yields only the two-digit day, e.g. 05.
        SimpleDateFormat d2 = new SimpleDateFormat("dd", Locale.ENGLISH);
        return getOldDate(date, d2);
    }

    /**
     * 获取今天之前指定天数的日期（月/日）
     */
    public static String getOldDateMMDD(int date) {
        SimpleDateFormat d2 = new SimpleDateFormat("MM/dd", Locale.ENGLISH);
        return getOldDate(date, d2);
    }

    /**
     * 获取6天前的日期
     */
    public static String getAfterWeekDayMMDD() {
        // Six days back, so together with today it spans seven days.
        return getOldDateMMDD(6);
    }


    /**
     * 获取现在的时间
     */
    public static String getNowDateYYMMDD() {
        // Four-digit year with dot separators, fixed to English.
        String nowString = TimeUtils.getNowString(new SimpleDateFormat("yyyy.MM.dd", Locale.ENGLISH));
        return nowString;
    }

    /**
     * 获取现在的时间日
     */
    public static String getNowDayMMDD() {
        String nowString = TimeUtils.getNowString(new SimpleDateFormat("MM/dd", Locale.ENGLISH));
        return nowString;
    }


    /**
     * 扩展函数-时间格式化
     */
    public static String formatseconds(long seconds) {
        // Splits a count of seconds into hours, minutes and seconds, each padded to two digits:
        // 3725 gives 01:02:05. Hours above 99 keep all their digits, so 360000 gives 100:00:00.
        String hh = "";
        String MM = "";
        String ss = "";
        //时
        long h = seconds / 3600;

        if (h > 9) {
            hh = h + "";
        } else {
            hh = "0" + h;
        }

        //分
        long min = (seconds % 3600) / 60;

        if (min > 9) {
            MM = min + "";
        } else {
            MM = "0" + min;
        }

        //秒
        long sec = (seconds % 3600) % 60;

        if (sec > 9) {
            ss = sec + "";
        } else {
            ss = "0" + sec;
        }

        return hh + ":" + MM + ":" + ss;
    }


    /**
     * 扩展函数-时间格式化
     */
    public static String formatseconds2(long seconds) {
        // Same split as formatseconds, with the seconds dropped rather than rounded: 3725 gives
        // 01:02 and 119 gives 00:01.
        String hh = "";
        String MM = "";
        //时
        long h = seconds / 3600;

        if (h > 9) {
            hh = h + "";
        } else {
            hh = "0" + h;
        }

        //分
        long min = seconds % 3600 / 60;

        if (min > 9) {
            MM = min + "";
        } else {
            MM = "0" + min;
        }

        return hh + ":" + MM;
    }


    /**
     * 扩展函数-时间格式化
     */
    public static String formatterOfHHMMSS(int seconds) {
        StringBuilder str = new StringBuilder();
        // Under a minute, the hour and minute parts are written as fixed zeros before the padded
        // seconds, so 7 gives 00, the hour label, 00, the minute label, 07 and the second label.
        if (seconds < 60) {
            str.append("00").append(UIHelper.getString(R.string.h))
                    .append("00").append(UIHelper.getString(R.string.minute_txt));
            if (seconds < 10) {
                str.append("0" + seconds);
            } else {
                str.append(seconds);
            }
            str.append(UIHelper.getString(R.string.second_txt));
            return str.toString();
        }

        // For 3725: s is 5, totalMinutes is 62, hours is 1 and minutes is 2, shown as 01, 02 and
        // 05 with the resource labels between them.
        int s = seconds % 60;
        int totalMinutes = seconds / 60;

        int hours = totalMinutes / 60;
        int minutes = totalMinutes % 60;

        if (hours < 10) {
            str.append("0" + hours);

        } else {
            str.append(hours);
        }
        str.append(UIHelper.getString(R.string.h));

        if (minutes < 10) {
            str.append("0" + minutes);
        } else {
            str.append(minutes);
        }

        str.append(UIHelper.getString(R.string.minute_txt));


        if (s < 10) {
            str.append("0" + s);
        } else {
            str.append(s);

        }
        str.append(UIHelper.getString(R.string.second_txt));
        return str.toString();
    }


    /**
     * 扩展函数-时间格式化
     */
    public static String formatterSleepTime(int seconds) {
        StringBuilder str = new StringBuilder();
        // Under 60 the value itself goes after 00 and the hour label, padded to two digits, with
        // the minute label after it.
        if (seconds < 60) {
            str.append("00").append(UIHelper.getString(R.string.h));
            if (seconds < 10) {
                str.append("0" + seconds);
            } else {
                str.append(seconds);
            }
            str.append(UIHelper.getString(R.string.min));
            return str.toString();
        }
        // The quotient by 60 goes before the hour label and the remainder before the minute label:
        // 135 gives 02, hour label, 15, minute label; quotients above 99 print three digits.
        int s = seconds % 60;
        int h = seconds / 60;
        if (h < 10) {
            str.append("0" + h);

        } else {
            str.append(h);
        }

        str.append(UIHelper.getString(R.string.h));

        if (s < 10) {
            str.append("0" + s);
        } else {
            str.append(s);
        }

        str.append(UIHelper.getString(R.string.min));
        return str.toString();
    }


    /**
     * 扩展函数-数字显示两位
     */
    public static String doubleNumber(int s) {

        // Pads values below 10 to two digits, e.g. 7 gives 07, while 12 stays 12.
        if (s >= 10) {
            return s + "";
        } else {
            return "0" + s;
        }
    }

    /**
     * 扩展函数-获取年月日时分秒的换算
     */
    public static String getFormateYYMMDDHHMM(Integer y, Integer m, Integer d, Integer h, Integer mm) {
        return getFormateYYMMDDHHMMSS(y, m, d, h, mm, 0);
    }

    /**
     * 扩展函数-获取年月日时分秒的换算
     */
    public static String getFormateYYMMDDHHMMSS(Integer y, Integer m, Integer d, Integer h, Integer mm, Integer s) {
        // m, d, h, mm and s are unboxed when passed to doubleNumber, so a null among them throws
        // NullPointerException, while the year is concatenated as given. Month 3, day 5, hour 9,
        // minute 7 and second 0 come out as -03-05 09:07:00 after the year.
        return y + "-" + MyTimeUtils.doubleNumber(m) + "-" + MyTimeUtils.doubleNumber(d) + " " + MyTimeUtils.doubleNumber(h) + ":" + MyTimeUtils.doubleNumber(mm) + ":" + MyTimeUtils.doubleNumber(s);
    }

    /**
     * 获取该日期所在年中指定月份的第一天
     */
    @Deprecated
    public static Date getFutureMonth(Date date, int afterMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // The day is set to 1 before the month, so no day overflow can move the result. afterMonth
        // is an absolute zero-based month index and not an offset; values outside 0 to 11 roll
        // into the neighbouring year.
        calendar.set(Calendar.DATE, 1);
        calendar.set(Calendar.MONTH, afterMonth);
        return calendar.getTime();
    }

    /**
     * 获取几个月后的日期
     */
    public static Date getFutureNMonthDay(Date date, int afterMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Relative shift keeping day and time; a 31st moved into a 30-day month rolls to the 1st
        // of the following month.
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + afterMonth);
        return calendar.getTime();
    }

    /**
     * 获取该日期的月份设为指定月份后的日期
     */
    public static Date getFutureMonthFirstDay(Date date, int afterMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // afterMonth is an absolute zero-based index, and day and time are kept, so a 31st set
        // into a 30-day month rolls to the 1st of the month after it.
        calendar.set(Calendar.MONTH, afterMonth);
        return calendar.getTime();
    }

    /**
     * 扩展函数-获取时分的换算
     */
    public static String formatHHmm(int h, int m) {
        String MM;
        String HH;

        // Both parts are padded to two digits: h 9 and m 5 give 09:05.
        if (h >= 10) {
            HH = String.valueOf(h);
        } else {
            HH = "0" + h;
        }

        if (m >= 10) {
            MM = String.valueOf(m);
        } else {
            MM = "0" + m;
        }

        return HH + ":" + MM;
    }


    /**
     * 格式化跑步速度
     */
    public static String formatPeiSpeed(int speed) {
        // Reads the value as seconds and prints minutes, then seconds unpadded: 365 gives 6'5".
        return speed / 60 + "'" + speed % 60 + "\"";
    }


    /**
     * 格式化跑步速度
     */
    public static String formatPeiSpeed2(int speed) {
        // Reads the value as minutes times 100 plus seconds: 605 gives 6'5" and 1230 gives 12'30".
        return speed / 100 + "'" + speed % 100 + "\"";
    }


    /**
     * 扩展函数-获取分的换算
     */
    public static String formatMM(int m) {
        String MM;

        if (m >= 10) {
            MM = String.valueOf(m);
        } else {
            MM = "0" + m;
        }

        return MM;
    }


    /**
     * 获取当月第一天
     */
    public static Date getCurMonthFirstDay() {
        Calendar c = Calendar.getInstance();
        // The time of day of the current moment is kept; only the day changes.
        c.set(Calendar.DATE, 1);
        return c.getTime();
    }

    /**
     * 获取当前时间是星期几
     *
     * @return 返回对应的星期字符
     */
    public static String getNowWeek() {
        Date date = TimeUtils.getNowDate();
        // Returns the localized name from getWeekByDate, which can be null.
        return getWeekByDate(date);
    }


    /**
     * 年月日数组
     */
    public static int[] getYMDArray(Date date) {
        int[] datArray = new int[3];
        Calendar currentCalendar = Calendar.getInstance();
        currentCalendar.setTime(date);
        // Keeps only the last two digits of the year, and the month below is converted from
        // Calendar's 0-based index to 1-based.
        int year = currentCalendar.get(Calendar.YEAR) % 100;
        datArray[0] = year;
        int month = currentCalendar.get(Calendar.MONTH) + 1;
        datArray[1] = month;
        int days = currentCalendar.get(Calendar.DAY_OF_MONTH);
        datArray[2] = days;

        return datArray;
    }

    /**
     * 获取指定时间的星期
     *
     * @param date
     * @return 返回当前是星期几
     */
    @Nullable
    public static String getWeekByDate(Date date) {
        String weekIndex = null;

        Context context = Utils.getApp();
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, mapped to week_0 through week_6;
        // any other value leaves the result null.
        switch (TimeUtils.getValueByCalendarField(date, Calendar.DAY_OF_WEEK)) {
            case 1:
                weekIndex = context.getString(R.string.week_0);
                break;
            case 2:
                weekIndex = context.getString(R.string.week_1);
                break;
            case 3:
                weekIndex = context.getString(R.string.week_2);
                break;
            case 4:
                weekIndex = context.getString(R.string.week_3);
                break;
            case 5:
                weekIndex = context.getString(R.string.week_4);
                break;
            case 6:
                weekIndex = context.getString(R.string.week_5);
                break;
            case 7:
                weekIndex = context.getString(R.string.week_6);
                break;
            default:
                break;
        }
        // Every lookup is logged at error level through AppLog.
        AppLog.e(TAG, "date:" + TimeUtils.date2String(date) + ";weekIndex:" + weekIndex);
        return weekIndex;
    }

    /**
     * 获取指定时间的星期
     *
     * @param date
     * @return 返回当前是星期几
     */
    @Nullable
    public static String getWeekByDate2(Date date) {

        int weekIndex = TimeUtils.getValueByCalendarField(date, Calendar.DAY_OF_WEEK);

        // Unlike getWeekByDate, getWeekString returns an empty string, not null, for an index
        // outside 1 to 7.
        return getWeekString(weekIndex);
    }

    /**
     * 获取指定时间的星期
     *
     * @param weekIndex
     * @return 返回当前是星期几
     */
    public static String getWeekString(int weekIndex) {
        String weekText = "";
        Context context = Utils.getApp();
        // Same mapping as getWeekByDate, with 1 for Sunday, but to the short weekday strings.
        switch (weekIndex) {
            case 1:
                weekText = context.getString(R.string.sun_txt);
                break;
            case 2:
                weekText = context.getString(R.string.mon_txt);
                break;
            case 3:
                weekText = context.getString(R.string.tue_txt);
                break;
            case 4:
                weekText = context.getString(R.string.wed_txt);
                break;
            case 5:
                weekText = context.getString(R.string.thu_txt);
                break;
            case 6:
                weekText = context.getString(R.string.fri_txt);
                break;
            case 7:
                weekText = context.getString(R.string.sat_txt);
                break;
            default:
                break;
        }
        return weekText;
    }


    /**
     * 获取入睡时间：22点（9点前取前一天的22点）
     */
    public static Date getASleepTime(Date today) {
        Date softNightDate;
        Calendar c = Calendar.getInstance();
        // Before 9:00 the night began the previous evening: 07:30 on the 5th gives 22:00 on the
        // 4th, while 10:00 on the 5th gives 22:00 that same day.
        if (TimeUtils.getValueByCalendarField(today, Calendar.HOUR_OF_DAY) < 9) {
            softNightDate = getFutureDate(today, -1);
        } else {
            softNightDate = today;
        }
        c.setTime(softNightDate);
        c.set(Calendar.HOUR_OF_DAY, 22);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }


    /**
     * 获取起床时间：8点（9点及以后取后一天的8点）
     */
    public static Date getWakeUpTime(Date today) {
        Date softNightDate;
        Calendar c = Calendar.getInstance();
        // Uses the same 9:00 cut-off as getASleepTime, so the two bracket one night: 07:30 on the
        // 5th gives 08:00 that morning, while 10:00 gives 08:00 the next day.
        if (TimeUtils.getValueByCalendarField(today, Calendar.HOUR_OF_DAY) < 9) {
            softNightDate = today;
        } else {
            softNightDate = getFutureDate(today, 1);
        }
        c.setTime(softNightDate);
        c.set(Calendar.HOUR_OF_DAY, 8);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }


    /**
     * 获取一天中已过的分钟数
     */
    public static int getMinsOf24Hours(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Seconds are ignored: 13:45:50 gives 825.
        int minutes = cal.get(Calendar.HOUR_OF_DAY)*60+cal.get(Calendar.MINUTE);
        return minutes;
    }

    /**
     * 是否是同一天
     */
    public static boolean isSameDay(Date date1,Date date2) {
        Calendar calendar1 = Calendar.getInstance();
        Calendar calendar2 = Calendar.getInstance();

        calendar1.setTime(date1);
        calendar2.setTime(date2);
        boolean isSameYear = calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR);

        // Both checks are needed, since a day of year alone repeats every year.
        return isSameYear && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR) ;
    }


    /**
     * 是否是本月
     */
    public static boolean isCurrentMonth(Date date) {

        Calendar calendar =Calendar.getInstance();
        // Today's year and month are read before setTime reuses the same calendar for the
        // argument.
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        calendar.setTime(date);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH);
        return y == year && m == month;
    }

    /**
     * 是否在睡眠时间（22点至8点）之外
     */
    public static boolean isOutSleepTime(Date date) {

        Calendar calendar =Calendar.getInstance();
        calendar.setTime(date);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Moves 8:01 through 8:59 up to hour 9, so within hour 8 only minute 0 still counts as
        // sleep time; the result is true from 8:01 to 21:59.
        if (hour==8&&minute>0){
            hour=hour+1;
        }

        return hour>8&&hour<22;
    }


    /**
     * 是否是同一天
     */
    public static  boolean isThesameDay(Date date , Date date2) {

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);

        int date1year = cal.get(Calendar.YEAR);
        int date1month = cal.get(Calendar.MONTH);
        int date1day = cal.get(Calendar.DAY_OF_MONTH);


        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        int date2year = cal2.get(Calendar.YEAR);
        int date2month = cal2.get(Calendar.MONTH);
        int date2day = cal2.get(Calendar.DAY_OF_MONTH);


        // Compares year, month and day in turn and gives the same result as isSameDay.
        if (date1year != date2year) {
            return false;
        } else if (date1month != date2month) {
            return false;
        } else if (date1day != date2day) {
            return false;
        } else {
            return true;
        }

    }

    /**
     * 获取现在的日期的全天开始 (当天/00:00)
     */
    public static Date getStartOfOneDay( Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        // Clearing milliseconds makes the result exactly midnight, usable as the inclusive start
        // of a day range.
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * 获取现在的日期的全天结束 (当天/23:59)
     */
    public static Date getEndOfOneDay( Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.HOUR_OF_DAY, 23);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        // Pushes the time to the last millisecond of the day, the inclusive end of a day range.
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /**
     * Truncates to the start of the date's hour: 13:45:12.300 gives 13:00:00.000.
     */
    public static Date getStartOfHour(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /**
     * Pushes to the last millisecond of the date's hour: 13:45 gives 13:59:59.999.
     */
    public static Date getEndOfHour( Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.MINUTE, 59);
        c.set(Calendar.SECOND, 59);
        c.set(Calendar.MILLISECOND, 999);
        return c.getTime();
    }

    /**
     * Goes back to the Sunday of the date's week at 00:00:00, with milliseconds unchanged: a
     * Wednesday (day 4) on the 10th gives Sunday the 7th.
     */
    public static Date getCurWeekFirstDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - TimeUtils.getValueByCalendarField(date, Calendar.DAY_OF_WEEK) + 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }

    /**
     * Goes forward to the Saturday of the same week at 23:59:59: a Wednesday (day 4) on the 10th
     * gives the 13th.
     */
    public static Date getCurWeekLastDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + (7 - TimeUtils.getValueByCalendarField(date, Calendar.DAY_OF_WEEK)));
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        return calendar.getTime();
    }

    /**
     * A new formatter is built on each call, so no SimpleDateFormat, which holds mutable state, is
     * shared between callers.
     */
    public static  SimpleDateFormat getServerDateFormaterToDay(){
        return new SimpleDateFormat("yyyyMMdd",Locale.ENGLISH);
    }
    public static  SimpleDateFormat getServerDateFormaterToSec(){
        return new SimpleDateFormat("yyyyMMddHHmmss",Locale.ENGLISH);
    }
    /**
     * The Chinese patterns use the default locale; the others are fixed to English.
     */
    public static DateFormat getDateFormatForYYYYMM(){
        if (LanguageUtils.isZh()){
            return new SimpleDateFormat("yyyy年MM月");
        }else {
        return new SimpleDateFormat("yyyy.MM",Locale.ENGLISH);
        }
    }
    public static DateFormat getDateFormatForDD(){
        if (LanguageUtils.isZh()){
            return new SimpleDateFormat("dd日");
        }else {
        return new SimpleDateFormat("dd",Locale.ENGLISH);
        }
    }
    public static DateFormat getDateFormatForMMDD(){
        if (LanguageUtils.isZh()){
            return new SimpleDateFormat("MM月dd日");
        }else {
            return new SimpleDateFormat("MM.dd",Locale.ENGLISH);
        }

    }

    public static DateFormat getDateFormatForYYYYMMDD(){
        if (LanguageUtils.isZh()){
            return  new SimpleDateFormat("yyyy年MM月dd日");
        }else {
            return  new SimpleDateFormat("yyyy.MM.dd",Locale.ENGLISH);
        }

    }

}
