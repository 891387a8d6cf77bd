/*
 * Lets an entry's data object supply the date that chart formatters show for it.
 */
package com.fenrozo.smartwatch.app.view.chart;

import java.util.Date;

public interface ChartDataInterface {
   Date getChartDate();
}
