/*
 * Keeps shared static state that throttles connection work: it counts connections, picks how long
 * a connection should last, and decides whether enough time has passed to fetch data again (over
 * 300 s) or to scan and connect again (over 120 s). Callers record each event through the two
 * setters, and the two checks read those times back. The count only drops back to zero through
 * resetCountConnection.
 */
package com.fenrozo.smartwatch.app.strategy;

import com.blankj.utilcode.constant.TimeConstants;
import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;

/**
 * 节省电量策略
 */
public class BatteryPowerStrategy {

    //连接最小次数
    private static int minConnectCount = 100;
    //连接时长 前台
    private static int foregroundConnectDuration = 1000 * 20;
    //连接时长 后台
    private static int backgroundConnectDuration = 1000 * 60;

    //连接次数
    private static int connectCount = 0;

    /**
     * Times are in epoch milliseconds, the same unit as TimeUtils.getNowMills. Starting at 0 makes
     * the first check pass, because the span from 0 is huge.
     */
    private static long lastGetDataTime = 0;
    private static long lastConnectTime = 0;

    public static void countConnection() {
        connectCount++;
    }

    public static void resetCountConnection() {
        connectCount = 0;
    }

    /**
     * 最新连接时长
     */
    public static int getConnectDuration() {
        int connectDuration = foregroundConnectDuration;
        // For example, after 100 countConnection calls with the app in the background, the result
        // is 60000 ms. In the foreground, or below 100 calls, it stays 20000 ms.
        if (connectCount >= minConnectCount) {
            //连接次数达到下限且在后台时，连接60秒，否则连接20秒
            if (!AppUtils.isAppForeground()) {
                connectDuration = backgroundConnectDuration;
            }
        }
        return connectDuration;
    }


    //获取数据间隔，从上次获取数据时间计算，单位：秒，300
    public static boolean isCanGetData() {
        long span = TimeUtils.getTimeSpan(lastGetDataTime, TimeUtils.getNowMills(), TimeConstants.SEC);
        // Math.abs also lets a recorded time in the future pass once it is far enough away. A
        // fetch 301 s ago gives true; one exactly 300 s ago gives false.
        return Math.abs(span) > 300;
    }

    //创建连接的间隔120秒
    public static boolean isCanScanConnect() {
        long span = TimeUtils.getTimeSpan(lastConnectTime, TimeUtils.getNowMills(), TimeConstants.SEC);
        return Math.abs(span) > 120L;
    }

    public static void setLastConnectTime(long lastConnectTime) {
        BatteryPowerStrategy.lastConnectTime = lastConnectTime;
    }

    public static void setLastGetDataTime(long lastGetDataTime) {
        BatteryPowerStrategy.lastGetDataTime = lastGetDataTime;
    }
}
