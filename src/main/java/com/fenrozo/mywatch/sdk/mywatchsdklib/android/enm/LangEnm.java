package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm;

/**
 * 设备语言 (SendData.getSetLanguage sends the value as one byte)
 */
public enum LangEnm {
    CHINESE(0),
    ENGLISH(1);

    private final int value;

    LangEnm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
