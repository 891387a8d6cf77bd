package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 设备能力位图 (0x1A/0x1C): version byte and the first 32-bit mask.
 */
class DeviceCapabilityEvent(val capVersion: Int, val mask0: Int, val isValid: Boolean) : BaseEvent()
