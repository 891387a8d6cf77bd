/*
 * Builds a MonthPager in a started activity at 700 by 600 pixels, moves to the next month and taps
 * the cell of its 15th. It then checks both the selected date and the date the listener received.
 * The tap position rests on the test's own layout rule: each page is a 7 by 6 grid of 100-pixel
 * cells that starts with the week holding the month's 1st, Sunday first.
 */
package com.ldf.calendar.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Date;

/** The calendar lays out a month as weeks and a tap on a day picks that date. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MonthPagerTest {
    /**
     * Sends a down and an up at the same point 50 ms apart, which reads as a tap rather than a
     * drag.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapOnADayPicksThatDateOfTheShownMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MonthPager pager = new MonthPager(activity);
        activity.setContentView(pager, new ViewGroup.LayoutParams(700, 600));
        Date[] picked = new Date[1];
        pager.setOnDateSelectedListener(date -> picked[0] = date);
        pager.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 700, 600);

        // Next month: its 15th stands at (15 - 1 + weekday of the 1st) in a 7 x 6 grid of 100 x 100 cells.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        // A second layout places the page that has just become current.
        pager.layout(0, 0, 700, 600);
        Calendar month = pager.getMonth(pager.getCurrentItem());
        // The formula treats month as the 1st, so DAY_OF_WEEK - SUNDAY gives its column, 0 to 6.
        // For a 1st on a Wednesday, 14 + 3 = 17.
        int cell = 14 + month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        View page = null;
        // The visible page is the child whose left edge equals the pager's scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() - pager.getScrollX() == 0) {
                page = pager.getChildAt(i);
            }
        }
        // For cell 17 this gives x = 3 × 100 + 50 = 350 and y = 2 × 100 + 50 = 250, the centre of
        // that cell.
        tap(page, (cell % 7) * 100 + 50, (cell / 7) * 100 + 50);

        Calendar got = Calendar.getInstance();
        got.setTime(pager.getSelectedDate());
        assertEquals(month.get(Calendar.YEAR), got.get(Calendar.YEAR));
        assertEquals(month.get(Calendar.MONTH), got.get(Calendar.MONTH));
        assertEquals(15, got.get(Calendar.DAY_OF_MONTH));
        // The listener and the getter must report the same date.
        assertEquals(pager.getSelectedDate(), picked[0]);
    }
}
