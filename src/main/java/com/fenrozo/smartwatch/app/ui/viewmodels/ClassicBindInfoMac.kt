package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.ClassicBluetoothBindInfo

/**
 * 获取经典蓝牙绑定信息：回调 [ClassicBluetoothBindInfo] 中的经典 MAC。
 */
internal fun classicBindInfoMac(onResult: (String?) -> Unit, bindInfo: ClassicBluetoothBindInfo) =
    onResult(bindInfo.macAddress)
