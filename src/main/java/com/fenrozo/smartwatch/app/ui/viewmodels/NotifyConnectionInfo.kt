/*
 * Hands a looked-up connection record to one of two callbacks, depending on null.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.entity.NetworkConnectionInfo

/**
 * 通知连接信息
 */
private fun notifyConnectionInfo(
    connectionInfo: NetworkConnectionInfo?,
    onSuccess: (NetworkConnectionInfo) -> Unit,
    onError: (String) -> Unit
) {
    if (connectionInfo != null) {
        onSuccess(connectionInfo)
    } else {
        // Null reaches only onError, with fixed text.
        onError("未找到设备连接信息")
    }
}
