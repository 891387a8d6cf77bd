package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 经典蓝牙 (BR) 地址
 */
class ClassicBluetoothBindEvent(val classicMacAddress: String?) : BaseEvent()
