/*
 * Maps a battery percentage to a level from 0 to 4: below 10, 10–20, 21–41, 42–69, and 70 or more.
 * Negative values give 0.
 */
package com.fenrozo.smartwatch.app.utils;

public class BatteryConvertUtils {

    public static int convertBattery(int battery){
        if (battery < 10){
            return 0;
        }else if ((battery >= 10) && (battery < 21)){
            return 1;
        }else if ((battery >= 21) && (battery < 42)){
            return 2;
        }else if ((battery >= 42) && (battery < 70)){
            return 3;
        }else {
            return 4;
        }
    }
}
