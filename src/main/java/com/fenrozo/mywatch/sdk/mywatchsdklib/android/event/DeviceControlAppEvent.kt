package com.fenrozo.mywatch.sdk.mywatchsdklib.android.event

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.DeviceControlAppEnum

/**
 * 设备控制 App 的请求 (command 0x1C)
 */
class DeviceControlAppEvent(val deviceControlAppEnum: DeviceControlAppEnum) : BaseEvent()
