/*
 * Labels each axis position with the text MyTimeUtils.getWeekByDate2 gives for its date.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fenrozo.smartwatch.app.utils.MyTimeUtils;

import java.util.Date;

public class WeekFormatter extends BaseChartFormatter implements IAxisValueFormatter {
   Chart chart;

   public WeekFormatter(Chart chart) {
      this.chart = chart;
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      Date date = getDate(chart, value);
      // When the entry holds no date, the truncated value is used as an offset from the first day
      // of the current week, as given by MyTimeUtils.
      if (date == null) {
         date = MyTimeUtils.getFutureDate(MyTimeUtils.getCurWeekFirtDay(), (int) value);
      }
      return MyTimeUtils.getWeekByDate2(date);
   }
}
