/*
 * Call states with numeric codes. Declaration order differs from code order, so RINGING's ordinal
 * is 2 but its value is 1.
 */
package com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm;

/**
 * 来电状态 (NotifyMsgHelper: 0 挂断, 1 来电, 2 通话中)
 */
public enum CallStatusEnm {
    CALL_STATE_DEFAULT(0),
    CALL_STATE_OFFHOOK(2),
    CALL_STATE_RINGING(1);

    private final int value;

    CallStatusEnm(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
