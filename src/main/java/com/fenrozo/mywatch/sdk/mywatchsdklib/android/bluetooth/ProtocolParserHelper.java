package com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent;
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.PlatformTypeEvent;

/**
 * 设备功能解析: the 0x2A28 function string starts with the chip platform, as its number
 * (Constant.PLAM_TYPE_*) or its name, before the first comma.
 */
public class ProtocolParserHelper {

    public static BaseEvent parseFunction(byte[] function) {
        return parseFunction(ByteUtil.bytetoString(function));
    }

    public static BaseEvent parseFunction(String function) {
        String platform = function == null ? "" : function.split(",", 2)[0].trim();
        int value;
        try {
            value = Integer.parseInt(platform);
        } catch (NumberFormatException e) {
            value = -1;
        }
        return new PlatformTypeEvent(value, platform);
    }
}
