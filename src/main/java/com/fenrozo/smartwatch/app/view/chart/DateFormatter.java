/*
 * Labels an x-axis position with the time of the entry at that index in the chart's first data
 * set, using the given pattern or HH:mm by default. Entries carry the time in their data, either
 * as a Date or as a ChartDataInterface.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.blankj.utilcode.util.CollectionUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter implements IAxisValueFormatter {

   private Chart chart;
   private SimpleDateFormat dateFormat;

   public DateFormatter(Chart chart) {
      this.chart = chart;
      this.dateFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
   }

   public DateFormatter(Chart chart, SimpleDateFormat dateFormat) {
      this.chart = chart;
      this.dateFormat = dateFormat;
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      // Negative values, fractional positions, indexes past the last entry and entries without
      // usable data all get an empty label, so only whole indexes are labelled.
      if (value < 0) {
         return "";
      }
      DataSet set = (DataSet) chart.getData().getDataSetByIndex(0);
      if (value < CollectionUtils.size(set.getEntries())) {
         int intValue = (int) value;
         // Example: value 3.0 reads entry 3, and if its Date is 14:05 the default pattern gives
         // 14:05, while 3.5 yields an empty string.
         if (intValue == value) {
            Entry entry = (Entry) set.getEntries().get(intValue);
            Object o = entry.getData();
            if (o != null) {
               if (o instanceof Date) {
                  return TimeUtils.date2String((Date) o, dateFormat);
               }
               if (o instanceof ChartDataInterface) {
                  return TimeUtils.date2String(((ChartDataInterface) entry.getData()).getChartDate(), dateFormat);
               }
            }
         }
      }
      return "";
   }
}
