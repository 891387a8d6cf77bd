/*
 * Reports whether this call came within intervalMillis of the previous one; every call overwrites
 * the shared static timestamp, and the first call, measured against the initial 0, returns false.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

public class DebounceGate {
    // 上一次调用的时间戳
    public static long lastCallTime;

    // 间隔时间
    public static int intervalMillis = 100;

    // 判断是否在指定的时间间隔内
    public static boolean isWithinInterval() {
        long currentTime = System.currentTimeMillis();
        long timeDiff = currentTime - lastCallTime;
        boolean inInterval = timeDiff <= intervalMillis;

        // 更新上一次调用的时间戳
        lastCallTime = currentTime;

        return inInterval;
    }
}
