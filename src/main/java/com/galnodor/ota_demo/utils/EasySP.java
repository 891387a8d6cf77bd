package com.galnodor.ota_demo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The demo's settings file (SharedPreferences), named at init. */
public class EasySP {
    private static SharedPreferences preferences;

    public static void init(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
