/*
 * Converts body and distance values between metric and imperial units and formats them for
 * display, choosing the unit from settings read through MySPUtils. Weight and height are taken as
 * kilograms and centimeters and are converted only when the matching setting is not the metric
 * constant. Integer results are truncated, not rounded.
 */
package com.fenrozo.smartwatch.app.utils;

import com.fenrozo.smartwatch.app.R;
import com.fenrozo.smartwatch.app.contants.Constants;

public class UnitConvertUtils {
    /**
     * 将身高，从厘米转换成英寸
     */
    public static String getConvertHeight() {
        return getConvertHeight(MySPUtils.getHeight());
    }

    /**
     * 将体重，从KG转换成磅
     */
    public static String getConvertWeight() {
        return getConvertWeight(MySPUtils.getWeight());
    }

    /**
     * 将体重，从KG转换成磅,显示上添加单位
     */
    public static String getConvertWeight(int weight) {
        // Any setting other than the kilogram constant takes the pound branch. Example: 70 kg
        // gives 70 × 2.2046226 = 154.32, shown as 154.
        if (MySPUtils.getWeightUnit() == Constants.WEIGHT_UNIT_KG) {
            return UIHelper.getString(R.string._n_kg, weight);
        } else {
            return UIHelper.getString(R.string._n_pound, kg2Pound(weight));
        }
    }

    /**
     * 将身高，从厘米转换成英寸,显示上添加单位
     */
    public static String getConvertHeight(int height) {
        if (MySPUtils.getHeightUnit() == Constants.HEIGHT_UNIT_CM) {
            return UIHelper.getString(R.string._n_cm, height);
        } else {
            // Example: 170 cm → 1.7 m × 3.2808399 = 5.577 ft × 12 = 66.9, shown as 66 inches.
            return UIHelper.getString(R.string._n_inch, metrictoIntch(height));
        }
    }

    /**
     * 将KM转换成英里
     */
    public static double km2Mi(double km) {
        // Uses a rounded factor of 0.62, so 10 km gives 6.2 mi.
        return km * 0.62;
    }

    /**
     * 按距离单位设置，将KM转换成英里
     */
    public static double getConvertDist(double km) {
        // Returns the value unchanged for the kilometer setting. Pair it with getConvertMileUnite
        // to get the matching label.
        if (MySPUtils.getDistanceUnit() == Constants.DISTANCE_UNIT_KM) {
            return km;
        } else {
            return km2Mi(km);
        }
    }

    /**
     * 获取转换后的里程单位
     */
    public static String getConvertMileUnite() {
        return UIHelper.getString(MySPUtils.getDistanceUnit() == Constants.DISTANCE_UNIT_KM ? R.string.km : R.string.mi);
    }

    /**
     * 将磅(lb)转KG
     */
    public static int pound2Kg(int i) {
        // Truncation makes round trips lossy: 154 lb gives 69.85, returned as 69, yet 69 kg
        // converts back to only 152 lb.
        return (int) (i / 2.2046226);
    }

    /**
     * 将KG转磅(lb)
     */
    public static int kg2Pound(int i) {
        return (int) (i * 2.2046226);
    }

    /**
     * 将摄氏度转成华氏度
     */
    public static int sheshiConvertHuashi(int sheshi) {
        // Applies F = C × 1.8 + 32, so 37 becomes 98.6 before NumberUtils.keepPrecision with 0
        // digits and the int cast.
        return (int) NumberUtils.keepPrecision(sheshi * 1.8f + 32, 0);
    }

    /**
     * 将摄氏度转成华氏度
     */
    public static float sheshiConvertHuashiFloat(float sheshi) {
        return NumberUtils.keepPrecision(sheshi * 1.8f + 32, 1);
    }

    /**
     * 将英寸转厘米
     */
    public static int intchtoMetric(double inch) {
        // Goes from inches to feet, then meters, then centimeters, and truncates: 66 inches gives
        // 167.64, returned as 167.
        return (int) (inch / 12 / 3.2808399 * 100);
    }

    /**
     * 将厘米转英寸
     */
    public static int metrictoIntch(double metric) {
        return (int) (metric / 100 * 3.2808399 * 12);
    }
}
