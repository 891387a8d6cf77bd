package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 获取经典蓝牙绑定信息：缺少绑定信息时回调 `null`。
 */
internal fun classicBindInfoMissing(onResult: (String?) -> Unit) = onResult(null)
