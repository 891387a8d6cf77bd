/*
 * Labels an axis whose values are counts of minutes, shown as hours and minutes joined by a colon.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.fenrozo.smartwatch.app.logging.AppLog;
import com.fenrozo.smartwatch.app.utils.MyTimeUtils;

public class MinsFormatter implements IAxisValueFormatter {
   private Chart chart;

   public MinsFormatter(Chart chart) {
      this.chart = chart;
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      if (value < 0) {
         return "";
      }
      String res = "";
      // Only whole values get a label: 135 splits into hour 2 and minute 15, each passed through
      // MyTimeUtils.formatMM; fractional values give an empty string.
      int intValue = (int) value;
      if (intValue == value) {
         int hour = intValue / 60;
         int min = intValue % 60;
         res = MyTimeUtils.formatMM(hour) + ":" + MyTimeUtils.formatMM(min);
      }
      AppLog.i("MinsFormatter", "========value:" + value);
      return res;
   }
}
