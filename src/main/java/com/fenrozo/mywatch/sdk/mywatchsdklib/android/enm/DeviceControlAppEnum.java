/*
 * Maps each app-control request to the key byte it carries, taken from Profile's key constants.
 * ReceiveData passes a frame's command byte to fromKey and broadcasts a DeviceControlAppEvent for
 * the match. getKey gives the byte back for a constant.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm;

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.Profile;

/**
 * Requests the device sends to the app under command 0x1C, one per key of
 * Profile.PBSmartBandCommandIdDeviceControlAppKeyId.
 */
public enum DeviceControlAppEnum {
    FIND_PHONE(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeyFindPhone),
    TAKE_PHOTO(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeyTakePhoto),
    OPEN_CAMERA(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeyOpenCamera),
    EXIT_CAMERA(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeyExitCamera),
    HANG_UP(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlHangUp),
    ANSWER_PHONE(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeyAnswerPhone),
    SWITCH_UP(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeySwitchUp),
    SWITCH_PAUSE(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeySwitchPause),
    SWITCH_DOWN(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeySwitchDown),
    STOP_FIND_PHONE(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeyStopFindPhone),
    SYNC_TIME(Profile.PBSmartBandCommandIdDeviceControlAppKeyId.PBSmartBandCommandIdDeviceControlAppKeySyncTime);

    /**
     * Compared by fromKey. The byte is signed, so keys above 0x7F are stored as negative values
     * and still match the signed byte taken from the frame.
     */
    private final byte key;

    DeviceControlAppEnum(byte key) {
        this.key = key;
    }

    public byte getKey() {
        return key;
    }

    /**
     * Linear scan in declaration order: the first constant with an equal key wins. An unknown key
     * returns null, which ReceiveData turns into no event.
     */
    public static DeviceControlAppEnum fromKey(byte key) {
        for (DeviceControlAppEnum value : values()) {
            if (value.key == key) {
                return value;
            }
        }
        return null;
    }
}
