/*
 * Reports success for a reused connection by logging and calling onConnectionSuccess.
 */
package com.fenrozo.smartwatch.app.utils

/**
 * FtpManager 的扩展方法文件
 */

/** 复用连接成功回调 */
internal suspend fun FtpManager.reusedConnectionSuccess(callback: FtpManager.ConnectionCallback?) {
    logDebug("connect", "连接复用成功，调用连接成功回调")
    callback?.onConnectionSuccess()
}
