/*
 * Eager singleton with a volatile watch-face upgrade flag, so a read on any thread sees the latest
 * written value.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.watchtheme;

/**
 * 表盘升级状态
 */
public class WatchTheme3Tools {

    private static final WatchTheme3Tools INSTANCE = new WatchTheme3Tools();

    private volatile boolean upgrade;

    public static WatchTheme3Tools getInstance() {
        return INSTANCE;
    }

    public boolean isUpgrade() {
        return upgrade;
    }
}
