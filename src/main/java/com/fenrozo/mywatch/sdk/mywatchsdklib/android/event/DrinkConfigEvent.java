/*
 * A device event holding the drink-reminder settings as private fields read through getters:
 * whether reminding is on, whether today's reminding has finished, the interval between reminders
 * and the start and end of the daily window.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event;

/**
 * 喝水提醒设置 (durationOfDrinkWarn in hours, times in minutes of the day)
 */
public class DrinkConfigEvent extends BaseEvent {
    private boolean warnOfDrink;
    private boolean warnFinishOfToday;
    private float durationOfDrinkWarn;
    /**
     * Minutes of the day, per the class comment, so 08:30 is 8 × 60 + 30 = 510.
     */
    private int startTimeOfWarn;
    private int finishTimeOfWarn;

    public boolean isWarnOfDrink() {
        return warnOfDrink;
    }

    public boolean isWarnFinishOfToday() {
        return warnFinishOfToday;
    }

    public float getDurationOfDrinkWarn() {
        return durationOfDrinkWarn;
    }

    public int getStartTimeOfWarn() {
        return startTimeOfWarn;
    }

    public int getFinishTimeOfWarn() {
        return finishTimeOfWarn;
    }
}
