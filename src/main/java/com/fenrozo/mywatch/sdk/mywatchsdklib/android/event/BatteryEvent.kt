package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 电量 (0x2A19): [originalBattery] is the raw byte, above 100 while charging.
 */
class BatteryEvent(val battery: Int, val isCharging: Boolean, val originalBattery: Int) : BaseEvent()
