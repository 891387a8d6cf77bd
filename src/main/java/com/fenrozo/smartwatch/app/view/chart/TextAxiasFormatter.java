/*
 * Labels an axis with text stored as the data of the entry at each whole index of the chart's
 * first data set.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.SimpleDateFormat;

public class TextAxiasFormatter implements IAxisValueFormatter {

   private Chart chart;

   public TextAxiasFormatter(Chart chart) {
      this.chart = chart;
   }

   public TextAxiasFormatter(Chart chart, SimpleDateFormat dateFormat) {
      this.chart = chart;
   }

   @Override
   public String getFormattedValue(float value, AxisBase axis) {

      // The data set is read on every call, so labels follow later changes to the chart's data.
      DataSet set = (DataSet) chart.getData().getDataSetByIndex(0);

      // Example: if entry 1 carries the String Mon, value 1.0 shows Mon; 1.5, a negative value, an
      // index past the last entry or non-String data give an empty label.
      if (value >= 0 && value < set.getValues().size()) {
         int intValue = (int) value;
         if (intValue == value) {
            Entry entry = (Entry) set.getValues().get(intValue);
            Object o = entry.getData();
            if (o != null) {
               if (o instanceof String) {
                  return (String) o;
               }
            }
         }
      }
      return "";
   }
}
