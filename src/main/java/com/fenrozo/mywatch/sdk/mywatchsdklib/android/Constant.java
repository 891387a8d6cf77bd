/*
 * Holds SDK-wide constants and public mutable static fields that any class can read or overwrite:
 * a fixed flag string, seven integer type codes, a BleCore service reference, a Handler, and
 * several int and boolean state values.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android;

import android.os.Handler;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.BleCore;

public class Constant {

    public static final String RETECK_OTA_FLAG = "RTKBEEIEEEDATALIST";

    /**
     * The codes run 1 through 7 without gaps, so compare stored values against these names rather
     * than literals.
     */
    public static final int PLAM_TYPE_TELINK = 1;
    public static final int PLAM_TYPE_RETECK = 2;
    public static final int PLAM_TYPE_BK = 3;
    public static final int PLAM_TYPE_OM = 4;
    public static final int PLAM_TYPE_LY = 5;
    public static final int PLAM_TYPE_LP = 6;
    public static final int PLAM_TYPE_JLI = 7;

    public static BleCore mService = null;
    public static boolean isExecute = true;
    public static Handler mHandler;
    public static int otaState = 0;
    public static int BleState = 0;
    public static int waiting = 0;

}
