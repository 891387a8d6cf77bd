package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * 获取经典蓝牙绑定信息：失败时回调 `null`。
 */
internal fun classicBindInfoFailed(onResult: (String?) -> Unit) = onResult(null)
