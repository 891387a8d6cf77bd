/*
 * Estimates calorie burn from the profile stored in MySPUtils.
 */
package com.fenrozo.smartwatch.app.utils;

import com.fenrozo.smartwatch.app.contants.Constants;

public class CalConvertHelper {

    /**
     * Computes weight * cal / 60 * 30 and truncates it. For weight 60 and cal 100 that gives 3000.
     */
    public static int getActiveXiaohao(int cal){
        float weight = MySPUtils.getWeight();
        return (int) (weight * cal / 60f * 30);
    }

    /**
     * Uses the Harris–Benedict basal-rate formula, with one set of coefficients for
     * Constants.SEX_MAN and another for any other gender. The result is truncated to an int.
     */
    public static int getBaseXiaohao(){
        double base = 0;
        if (MySPUtils.getGender()==Constants.SEX_MAN){
            base = 66.473 + (13.7516 * MySPUtils.getWeight()) + (5.0033 * MySPUtils.getHeight()) - (6.755 * MySPUtils.getAge());
        }else {
            base = 655.0955 + (9.5634 * MySPUtils.getWeight()) + (1.8496 * MySPUtils.getHeight()) - (4.6756 * MySPUtils.getAge());
        }
        return (int) base;
    }

}
