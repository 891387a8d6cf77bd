package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 经典蓝牙 (BR) 名称
 */
class ClassicBluetoothNameEvent(val classicBluetoothName: String?) : BaseEvent()
