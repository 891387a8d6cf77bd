/*
 * Reports which distribution channel and package the app was built for. The channel is read from
 * the UMENG_CHANNEL meta-data entry in the app's manifest.
 */
package com.fenrozo.smartwatch.app.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.Utils;

public class ChannelUtils {

    /**
     * 获取渠道名称
     *
     */
    public static String getChannelName() {
        // This value stays when the package has no meta-data or the lookup throws. If meta-data
        // exists but lacks the key, String.valueOf returns "null" instead.
        String channelName = "unkown_channel";
        try {
            PackageManager packageManager = Utils.getApp().getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(Utils.getApp().getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    if (applicationInfo.metaData != null) {
                        channelName = String.valueOf(applicationInfo.metaData.get("UMENG_CHANNEL"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    public static boolean isGooglePlay() {
        // Case-sensitive match against the channel name.
        return getChannelName().equals("googleplay");
    }

    public static boolean isMyWatch() {
        // Compares the running package name with a fixed package name, ignoring case.
        return StringUtils.equalsIgnoreCase(AppUtils.getAppPackageName(), "com.fenrozo.smartwatch.superband2.gp");
    }
}
