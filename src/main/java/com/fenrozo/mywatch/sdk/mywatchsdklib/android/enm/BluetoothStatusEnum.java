package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm;

/**
 * 蓝牙连接状态; 0 is DISCONNECT, the value that the app reads as "disconnected".
 */
public enum BluetoothStatusEnum {
    DISCONNECT(0),
    CONNECTING(1),
    CONNECTED(2),
    CONNECT_FAILED(3);

    private final int value;

    BluetoothStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
