package com.fenrozo.mywatch.sdk.mybluetoothlib.event

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent

/**
 * 设备解绑事件
 *
 * 传递设备解绑相关信息
 *
 */
class UnbindEvent(macAddress: String,
                  val brMacAddress: String? = null,
                  val reason: String = "用户主动解绑",
                  val unbindTime: Long = System.currentTimeMillis()) : BaseEvent() {

    init {
        // The MAC address goes to BaseEvent, not to a property here, so toString reads it back
        // from the base.
        this.macAddress = macAddress
    }

    override fun toString(): String {
        return "UnbindEvent{" +
                "macAddress='" + macAddress + '\'' +
                ", brMacAddress='" + brMacAddress + '\'' +
                ", reason='" + reason + '\'' +
                ", unbindTime=" + unbindTime +
                '}'
    }
}
