package com.ldf.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;
import java.util.Date;

/**
 * Replacement for the SuperCalendar library's month pager (only on JitPack, which this build cannot reach): a
 * ViewPager of months, the current month in the middle (swipe or setCurrentItem for the others). Each page lays out
 * its month as a grid of weeks (Sunday first); a tap on a day picks that date.
 */
public class MonthPager extends ViewPager {
    /** Months reachable on each side of the current one. */
    private static final int RANGE = 120;

    public interface OnDateSelectedListener {
        void onDateSelected(Date date);
    }

    private final Calendar today = Calendar.getInstance();
    private Date selectedDate;
    private OnDateSelectedListener listener;

    public MonthPager(Context context) {
        this(context, null);
    }

    public MonthPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager puts in its own month adapter and opens on the middle page here; in
        // SuperCalendar the app passes a CalendarViewAdapter to setAdapter, so any later
        // setAdapter call would replace these month pages.
        setAdapter(new MonthAdapter());
        setCurrentItem(RANGE, false);
    }

    public Date getSelectedDate() {
        return selectedDate;
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    /** The first day of the month shown at the given page. */
    public Calendar getMonth(int position) {
        Calendar month = (Calendar) today.clone();
        month.set(Calendar.DAY_OF_MONTH, 1);
        month.add(Calendar.MONTH, position - RANGE);
        return month;
    }

    private void select(Calendar day) {
        selectedDate = day.getTime();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
        if (listener != null) {
            listener.onDateSelected(selectedDate);
        }
    }

    private class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return RANGE * 2 + 1;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            MonthView view = new MonthView(getContext(), getMonth(position));
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }
    }

    /** One month: 6 rows of 7 day cells. */
    private class MonthView extends View {
        private final Calendar month;
        private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint mark = new Paint(Paint.ANTI_ALIAS_FLAG);

        MonthView(Context context, Calendar month) {
            super(context);
            this.month = month;
            text.setTextAlign(Paint.Align.CENTER);
            text.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
            mark.setColor(0xFF3F7FBF);
        }

        /** Cell index (0..41) of day 1. */
        private int offset() {
            return month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        }

        private int days() {
            return month.getActualMaximum(Calendar.DAY_OF_MONTH);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cellW = getWidth() / 7f;
            float cellH = getHeight() / 6f;
            Calendar selected = Calendar.getInstance();
            if (selectedDate != null) {
                selected.setTime(selectedDate);
            }
            for (int day = 1; day <= days(); day++) {
                int cell = offset() + day - 1;
                float cx = (cell % 7 + 0.5f) * cellW;
                float cy = (cell / 7 + 0.5f) * cellH;
                boolean isSelected = selectedDate != null
                        && selected.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                        && selected.get(Calendar.MONTH) == month.get(Calendar.MONTH)
                        && selected.get(Calendar.DAY_OF_MONTH) == day;
                if (isSelected) {
                    canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.4f, mark);
                }
                text.setColor(isSelected ? 0xFFFFFFFF : 0xFF333333);
                canvas.drawText(String.valueOf(day), cx, cy + text.getTextSize() / 3, text);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                return true;
            }
            if (event.getAction() != MotionEvent.ACTION_UP || getWidth() == 0 || getHeight() == 0) {
                return false;
            }
            int column = Math.min(6, (int) (event.getX() * 7 / getWidth()));
            int row = Math.min(5, (int) (event.getY() * 6 / getHeight()));
            int day = row * 7 + column - offset() + 1;
            if (day < 1 || day > days()) {
                return false;
            }
            Calendar picked = (Calendar) month.clone();
            picked.set(Calendar.DAY_OF_MONTH, day);
            select(picked);
            return true;
        }
    }
}
