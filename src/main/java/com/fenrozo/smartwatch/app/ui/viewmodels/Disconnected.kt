/*
 * Moves the model to DISCONNECTED with matching status and log text; unlike the other handlers, it
 * takes no callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * FTP连接断开后更新状态
 */
fun handleDisconnected(model: DebugFtpViewModel) {
        model.connectionState.value = DebugFtpViewModel.ConnectionState.DISCONNECTED
        model.ftpStatus.value = "状态: 已断开"
        model.appendLog("连接已断开")
    }
