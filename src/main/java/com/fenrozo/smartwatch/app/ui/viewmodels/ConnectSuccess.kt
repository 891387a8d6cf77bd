/*
 * Marks the model connected with a generic success status and log entry, then calls the optional
 * callback's success hook.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun handleConnectSuccess(model: DebugFtpViewModel, callback: DebugFtpViewModel.ConnectionCallback?) {
        model.connectionState.value = DebugFtpViewModel.ConnectionState.CONNECTED
        model.ftpStatus.value = "状态: 已连接"
        model.appendLog("连接成功")
        callback?.onConnectionSuccess()
    }
