/*
 * Global values and shared mutable state: unit, sex and area codes, a message separator, debug and
 * loading flags, a Handler and a loading dialog.
 */
package com.fenrozo.smartwatch.app.contants;

import android.os.Handler;

import com.fenrozo.smartwatch.app.utils.LoadingDailog;

public class Constants {

    //是否开启debug
    public static boolean isDeubg;


    /**
     * Unit codes are not final, so any code can reassign them.
     */
    public static int DISTANCE_UNIT_KM = 1;
    public static int DISTANCE_UNIT_ME = 2;

    public static int HEIGHT_UNIT_CM = 1;

    public static int WEIGHT_UNIT_KG = 1;

    public static Handler mHandler;

    public static int waiting;

    public static LoadingDailog dialog;

    public static final int SEX_WOMAN = 0;    //女
    public static final int SEX_MAN = 1;      //男

    public static final int UNKONWN_AREA = -1;      //未知
    public static final int CHINA_AREA = 0;      //中国
    public static final int OTHER_AREA = 1;      //国外

    public static boolean isGetDataLoading = false;

    public static String MESSAGE_SEPARATOR = "::";

}
