/*
 * Labels an axis with MM/dd dates, either counted from a fixed start date or read from the chart's
 * entries.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fenrozo.smartwatch.app.utils.MyTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MonthFormatter extends BaseChartFormatter implements IAxisValueFormatter {
   Date startDate;
   Chart chart;

   public MonthFormatter(Chart chart) {
      this.chart = chart;
   }
   public MonthFormatter(Date startDate) {
      this.startDate = startDate;
   }
   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      Date date = null;
      // With a start date, the truncated value is the offset handed to MyTimeUtils.getFutureDate;
      // otherwise the date comes from the entry data through getDate.
      if (startDate != null) {
         date = MyTimeUtils.getFutureDate(startDate, (int) value);
      } else {
         date = getDate(chart, value);
         if (date == null) {
            // Positions without a date fall back to the truncated number, so 2.7 shows as 2.
            return (int) value + "";
         }
      }

      return TimeUtils.date2String(date, new SimpleDateFormat("MM/dd", Locale.ENGLISH));
   }
}
