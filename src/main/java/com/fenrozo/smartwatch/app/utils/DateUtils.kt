/*
 * Formats epoch-millisecond timestamps into display strings whose detail depends on how close the
 * time is to now, and parses compact timestamp strings back into milliseconds. formatTime tries
 * its checks from nearest to farthest (same calendar day, under seven days, same calendar year,
 * then full date), while formatDate uses only the year check. Each check builds a fresh Calendar
 * for "now", so results follow the current clock and the default time zone. The formatter fields
 * are shared by all calls on one instance.
 */
package com.fenrozo.smartwatch.app.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class DateUtils {

    /**
     * Fourteen digits from year down to seconds with no separators; used only by
     * parseCustomTimestamp.
     */
    private val fullTimestampFormat: SimpleDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
    private val hourMinuteFormat = SimpleDateFormat("HH:mm", Locale.getDefault())
    /**
     * EEEE gives the full weekday name in the default locale, followed by 24-hour time.
     */
    private val weekTimeFormat = SimpleDateFormat("EEEE HH:mm", Locale.getDefault())
    private val monthDayFormat = SimpleDateFormat("MM-dd", Locale.getDefault())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())

    fun formatDate(timestamp: Long): String {
        // A timestamp in the current calendar year gets month-day only; any other year, past or
        // future, gets the year as well.
        return if (isWithinYear(timestamp)) {
            monthDayFormat.format(Date(timestamp))
        } else {
            dateFormat.format(Date(timestamp))
        }
    }

    fun formatTime(timestamp: Long): String {
        // A time from earlier today would also pass isWithinWeek, so the same-day check must come
        // first to get the short HH:mm form.
        return if (isSameDay(timestamp)) {
            hourMinuteFormat.format(Date(timestamp));
        } else if (isWithinWeek(timestamp)) {
            weekTimeFormat.format(Date(timestamp));
        } else if (isWithinYear(timestamp)) {
            monthDayFormat.format(Date(timestamp));
        } else {
            dateFormat.format(Date(timestamp));
        }
    }

    fun formatWeekAndTime(timestamp: Long): String {
        return weekTimeFormat.format(Date(timestamp))
    }

    fun isSameDay(timestamp: Long): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(timestamp)
        val today: Calendar = Calendar.getInstance()
        // Year and day-of-year must both match, so the same day number in another year is not the
        // same day.
        return (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
                calendar.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR))
    }

    fun isWithinWeek(timestamp: Long): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(timestamp)
        val today: Calendar = Calendar.getInstance()
        // Integer division truncates, so 6.9 days ago gives 6 and counts as within a week, while
        // 7.0 gives 7 and does not; a future timestamp gives zero or a negative value and also
        // passes.
        val diff: Long = (today.getTimeInMillis() - timestamp) / (1000 * 60 * 60 * 24)
        return diff < 7
    }

    fun isWithinYear(timestamp: Long): Boolean {
        val calendar: Calendar = Calendar.getInstance()
        calendar.setTimeInMillis(timestamp)
        val today: Calendar = Calendar.getInstance()
        // Only calendar years are compared, so a time late last year is false even if it was a day
        // ago.
        return calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR)
    }

    fun parseCustomTimestamp(timestampStr: String): Long {
        // parse throws ParseException when the start of the string does not fit the pattern; a
        // null result fails at !! with NullPointerException.
        val date: Date? = fullTimestampFormat.parse(timestampStr)
        return date!!.time
    }
}
