/*
 * Debounces callbacks. It reports true when called within 100 ms of the previous call, for example
 * at 0 ms and then 80 ms.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

public class BleFastCallbackUtils {
    private static long lastClickTime;
    private static int spaceTime = 100;
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        boolean flag = time - lastClickTime <= spaceTime;
        // The time updates even on a rejected call, so calls every 50 ms keep being rejected.
        lastClickTime = time;
        return flag;
    }
}
