/*
 * Throttles clicks through shared static state: isFastClick returns false and records the time
 * once more than two seconds have passed since the last accepted click, and returns true
 * otherwise.
 */
package com.fenrozo.smartwatch.app.utils;

/**
 * 防止某些场景下误点击导致的多次跳转解决方案（工具类）
 */
public class NoFastClickUtils {

    private static int minClickInterval = 2*1000;

    private static long lastClickTime;

    public static boolean isFastClick() {
        long nowTime = System.currentTimeMillis();
        if (nowTime - lastClickTime > minClickInterval) {
            lastClickTime = nowTime;
            return false;
        } else {
            return true;
        }
    }

}
