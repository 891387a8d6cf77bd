/*
 * Labels a bar chart axis with yy/MM month labels counted from a start date.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fenrozo.smartwatch.app.utils.MyTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class YearFormatter implements IAxisValueFormatter {
   private List<BarEntry> entries;
   Date startDate;
   BarChart barChart;

   public YearFormatter(BarChart barChart, Date startDate) {
      this.barChart = barChart;
      // The chart must already hold bar data, since the first data set is read and cast here.
      this.entries =
              ((BarDataSet) ((BarData) barChart.getData()).getDataSetByIndex(0)).getValues();
      this.startDate = startDate;
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      // The truncated value is the month offset handed to MyTimeUtils.getFutureMonth, and a new
      // date format is built on each call, so calls share no format state.
      Date date = MyTimeUtils.getFutureMonth(startDate, (int) value);
      return TimeUtils.date2String(date, new SimpleDateFormat("yy/MM", Locale.ENGLISH));
   }
}
