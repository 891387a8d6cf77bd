/*
 * Keeps shared static state that paces Bluetooth reconnects and data fetches to save power.
 * Callers increment or reset the connection count and record the last connect and fetch times. The
 * query methods compare that state with the app's foreground status or the current clock.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;

/**
 * <pre>
 *
 *     desc  : 省电策略
 * </pre>
 */
public class BatteryPowerStrategy {

    /**
     * 重新扫描连接的最小间隔（秒）
     */
    private static final int RECONNECT_DURATION = 120;
    /**
     * 再次获取数据的最小间隔（秒）
     */
    private static final int AGAIN_GET_DATA_DURATION = 300;
    /**
     * 频繁连接
     */
    private static int MAX_CONNECT_COUNT = 100;
    /**
     * 快速模式重连周期（毫秒）
     */
    private static int DURATION_FAST_CONNECT = 20000;
    /**
     * 低功耗模式重连周期（毫秒）
     */
    private static int DURATION_LOW_CONNECT = 60000;
    /**
     * 同一时间段内的重连计数
     */
    private static int mConnectionCount;

    public static void resetCountConnection() {
        mConnectionCount = 0;
    }

    private static long lastConnectTime;
    private static long lastGetDataTime;


    public static void countConnection() {
        mConnectionCount += 1;
    }

    /**
     * 动态调整蓝牙连接周期
     * 在短时间连接超过一定次数时应该进行省电策略
     */
    public static int getConnectDuration() {

        // The 60000 ms low-power period applies only after 100 or more counted connections while
        // the app is in the background. In the foreground, the 20000 ms period is used at any
        // count.
        if (mConnectionCount >= MAX_CONNECT_COUNT && !AppUtils.isAppForeground()) {
            return DURATION_LOW_CONNECT;
        } else {
            return DURATION_FAST_CONNECT;
        }
    }


    /**
     * 判断是否可重新扫描连接蓝牙
     */
    public static boolean isCanScanConnect() {
        // The span is in whole seconds and is taken as an absolute value, so the order of the two
        // times does not matter. A last time of 0 gives a huge span, so the first scan is allowed.
        // For example, 100 s gives false and 121 s gives true.
        long timeSpan = TimeUtils.getTimeSpan(lastConnectTime, TimeUtils.getNowMills(), 1000);
        if (Math.abs(timeSpan) > RECONNECT_DURATION) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 是否可以中转获取数据
     */
    public static boolean isCanGetData() {
        long timeSpan = TimeUtils.getTimeSpan(lastGetDataTime, TimeUtils.getNowMills(), 1000);
        // This uses the same rule as the scan check, with a 300 s limit. A fetch 301 s after the
        // recorded time is allowed.
        if (Math.abs(timeSpan) > AGAIN_GET_DATA_DURATION) {
            return true;
        } else {
            return false;
        }
    }


    public static void setLastGetDataTime(long lastGetDataTime) {
        BatteryPowerStrategy.lastGetDataTime = lastGetDataTime;
    }

    /**
     * Pass milliseconds on the same clock as TimeUtils.getNowMills, since the two are subtracted.
     */
    public static void setLastConnectTime(long lastConnectTime) {
        BatteryPowerStrategy.lastConnectTime = lastConnectTime;
    }

}
