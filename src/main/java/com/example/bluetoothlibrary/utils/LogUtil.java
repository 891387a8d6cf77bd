/*
 * Static shortcuts that pass a tag and message straight to android.util.Log as warnings or errors.
 */
package com.example.bluetoothlibrary.utils;

import android.util.Log;

public class LogUtil {
    public static void showLogW(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void showLogE(String tag, String msg) {
        Log.e(tag, msg);
    }
}
