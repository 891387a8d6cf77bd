package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 获取经典蓝牙绑定信息：未取得结果时回调 `null`。
 */
internal fun classicBindInfoNull(onResult: (String?) -> Unit) = onResult(null)
