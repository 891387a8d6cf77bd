/*
 * Handles an IOException raised while connecting by setting CONNECTION_ERROR, showing an exception
 * status, logging the message and passing it to the callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import java.io.IOException

fun handleConnectionError(model: DebugFtpViewModel, e: IOException, callback: DebugFtpViewModel.ConnectionCallback?) {
        model.connectionState.value = DebugFtpViewModel.ConnectionState.CONNECTION_ERROR
        model.ftpStatus.value = "状态: 连接异常"
        model.appendLog("连接异常: ${e.message}")
        // Passes the same CONNECTION_ERROR state assigned above, so the callback and the model
        // agree.
        callback?.onConnectionFailed(DebugFtpViewModel.ConnectionState.CONNECTION_ERROR, "连接异常: ${e.message}")
    }
