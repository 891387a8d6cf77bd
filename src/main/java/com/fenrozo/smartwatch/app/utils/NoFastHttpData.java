package com.fenrozo.smartwatch.app.utils;

/**
 * 防止短时间内重复请求网络数据（工具类）
 */
public class NoFastHttpData {

    private static int minHttpInterval = 1000;

    private static long lastHttpTime;

    /**
     * Returns true when no more than 1000 ms have passed since the previous call. All callers
     * share one timestamp.
     */
    public static boolean isFastHttp() {
        long nowTime = System.currentTimeMillis();
        boolean isFast = nowTime - lastHttpTime <= minHttpInterval;
        // every call restarts the interval, also a rejected one
        lastHttpTime = nowTime;
        return isFast;
    }

}
