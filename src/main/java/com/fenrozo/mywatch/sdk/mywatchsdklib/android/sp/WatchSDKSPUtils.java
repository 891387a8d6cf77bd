package com.fenrozo.mywatch.sdk.mywatchsdklib.android.sp;

import com.blankj.utilcode.util.SPUtils;

/**
 * The SDK's own saved key values.
 */
public class WatchSDKSPUtils {

    private static final String SP_NAME = "watch_sdk";

    public static void clearSaveKeyValues() {
        SPUtils.getInstance(SP_NAME).clear();
    }
}
