/*
 * Shared helper for axis formatters that map an axis value to the Date stored with an entry of the
 * chart's first data set.
 */
package com.fenrozo.smartwatch.app.view.chart;

import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;

import java.util.Date;

public abstract class BaseChartFormatter {
    protected Date getDate(Chart chart, float value) {
        // Only a whole-number value inside the entry range counts as an index: 2.0 with five
        // entries reads entry 2, while 2.5 or 5.0 give null, as does data that is neither a Date
        // nor a ChartDataInterface.
        DataSet set = (DataSet) chart.getData().getDataSetByIndex(0);
        if (value >= 0 && value < set.getEntries().size()) {
            int intValue = (int) value;
            if (intValue == value) {
                Entry entry = (Entry) set.getEntries().get(intValue);
                Object o = entry.getData();
                if (o != null) {
                    if (o instanceof Date) {
                        return (Date) o;
                    }
                    if (o instanceof ChartDataInterface) {
                        return ((ChartDataInterface) entry.getData()).getChartDate();
                    }
                }
            }
        }
        return null;
    }
}
