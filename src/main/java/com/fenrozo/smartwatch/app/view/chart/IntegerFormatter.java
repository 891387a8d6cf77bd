/*
 * Labels only whole-number axis values and blanks the rest.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class IntegerFormatter implements IAxisValueFormatter {
   @Override
   public String getFormattedValue(float value, AxisBase axis) {
      // Scaling by 100 keeps two decimals before truncation: 2.0 gives 200 and the label 2, while
      // 0.5 gives 50 and an empty label.
      value = value * 100;
      int intValue = (int) value;
      if (intValue == 0) {
         return "0";
      }

      if (intValue % 100 == 0) {
         return intValue / 100 + "";
      }

      return "";
   }
}
