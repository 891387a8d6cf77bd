/*
 * One alarm held as plain fields: a calendar date, an hour and minute, a number, and a seven-entry
 * repeat array with one 0/1 byte per weekday.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.model;

/**
 * 闹钟: date and time, number and the repeat days (one 0/1 byte a weekday).
 */
public class Alarm {
    /**
     * Always created with seven entries. getWeeks returns this same array, not a copy, so writing
     * through the returned array changes the alarm.
     */
    private byte[] weeks = new byte[7];
    private int year;
    private int month;
    private int day;
    private int hour;
    private int minute;
    private int num;

    public byte[] getWeeks() {
        return weeks;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getNum() {
        return num;
    }
}
