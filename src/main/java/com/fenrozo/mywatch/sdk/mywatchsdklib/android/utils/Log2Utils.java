/*
 * Passes SDK log messages to the log listener set in the SDK configuration, if one is set.
 * Command-trace messages are only passed on when the configuration enables protocol wire hex
 * logging.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.utils;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.Config;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK;

public class Log2Utils {

    public static boolean isProtocolWireHexEnabled() {
        try {
            // Any Throwable while reaching the SDK or its configuration is caught and treated as
            // disabled.
            return WatchSDK.getSDK().getConfig().isProtocolWireHexEnabled();
        } catch (Throwable ignore) {
            return false;
        }
    }

    public static void logDebug(String tag, String content) {
        Config.SDKLogListener listener = WatchSDK.getSDK().getConfig().getLogListener();
        if (listener != null) {
            listener.onLogCallBack(tag, content);
        }
    }

    public static void logDebugCommandTrace(String tag, String content) {
        // The flag is checked first, so trace calls return here before logDebug looks up the
        // listener.
        if (!Log2Utils.isProtocolWireHexEnabled()) {
            return;
        }

        Log2Utils.logDebug(tag, content);
    }
}
