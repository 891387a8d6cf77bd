/*
 * Draws a BarChart into an off-screen 300 by 200 bitmap and inspects Robolectric's record of the
 * canvas calls. The first test gives three timed entries and the app's DateFormatter on the x
 * axis, then checks the bars' relative heights and the label texts. The second test checks that a
 * chart without data draws no rectangles. measure and layout come before draw; without them the
 * view would have zero size.
 */
package com.fenrozo.smartwatch.app.view.chart;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** A bar chart draws one bar per value, scaled to the largest, labelled by the app's date formatter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChartDrawTest {
    @Test
    public void barChartDrawsItsValuesWithTheirTimes() throws Exception {
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        List<BarEntry> entries = new ArrayList<>();
        // The x value is the bar index. The parsed time is the entry's data object, and the labels
        // asserted below are these times.
        entries.add(new BarEntry(0, 10, hm.parse("08:00")));
        entries.add(new BarEntry(1, 40, hm.parse("09:30")));
        entries.add(new BarEntry(2, 20, hm.parse("11:15")));
        BarChart chart = new BarChart(ApplicationProvider.getApplicationContext());
        chart.setData(new BarData(new BarDataSet(entries, "steps")));
        chart.getXAxis().setValueFormatter(new DateFormatter(chart));
        chart.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 300, 200);

        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);

        // The legacy shadow canvas records each drawRect and drawText in call order, so indices 0
        // to 2 follow the entries.
        ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) shadowOf(canvas);
        assertEquals(3, drawn.getRectPaintHistoryCount());
        float bottom = drawn.getDrawnRect(0).bottom;
        // Bar 1 holds the largest value, 40, and serves as the full height. The asserts expect
        // heights measured from a common bottom in proportion to the values: 10 / 40 = 1/4 and 20
        // / 40 = 1/2.
        float fullHeight = bottom - drawn.getDrawnRect(1).top;
        assertEquals(fullHeight / 4, bottom - drawn.getDrawnRect(0).top, 0.01f);
        assertEquals(fullHeight / 2, bottom - drawn.getDrawnRect(2).top, 0.01f);
        // Each label shows only the hour and minute of its entry's time.
        assertEquals("08:00", drawn.getDrawnTextEvent(0).text);
        assertEquals("09:30", drawn.getDrawnTextEvent(1).text);
        assertEquals("11:15", drawn.getDrawnTextEvent(2).text);
    }

    @Test
    public void chartWithoutDataDrawsNothing() {
        BarChart chart = new BarChart(ApplicationProvider.getApplicationContext());
        // Only layout is called and no data is set, so the draw must record no rectangle at all.
        chart.layout(0, 0, 300, 200);
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888));
        chart.draw(canvas);
        assertEquals(0, ((ShadowLegacyCanvas) shadowOf(canvas)).getRectPaintHistoryCount());
    }
}
