package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

/**
 * 连接状态, with the values of BluetoothStatusEnum (0 = disconnected).
 */
class ConnectStatusEvent(val status: Int) : BaseEvent()
