/*
 * Handles the FTP server refusing the connection by setting CONNECTION_FAILED, which differs from
 * the CONNECTION_ERROR set for exceptions, then logs and notifies the callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun handleConnectionRejected(model: DebugFtpViewModel, callback: DebugFtpViewModel.ConnectionCallback?) {
        model.connectionState.value = DebugFtpViewModel.ConnectionState.CONNECTION_FAILED
        model.ftpStatus.value = "状态: 连接失败"
        model.appendLog("FTP服务器拒绝连接")
        callback?.onConnectionFailed(DebugFtpViewModel.ConnectionState.CONNECTION_FAILED, "FTP服务器拒绝连接")
    }
