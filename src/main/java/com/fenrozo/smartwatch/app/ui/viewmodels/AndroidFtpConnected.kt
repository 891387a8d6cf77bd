/*
 * Records a successful AndroidFtpClient connection on the model (state, status text and a log
 * line) and then notifies the optional callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * AndroidFtpClient连接成功后更新状态
 * @param callback 连接结果回调
 */
fun handleAndroidFtpConnected(model: DebugFtpViewModel, callback: DebugFtpViewModel.ConnectionCallback?) {
            model.connectionState.value = DebugFtpViewModel.ConnectionState.CONNECTED
            model.ftpStatus.value = "状态: AndroidFtpClient连接成功"
            model.appendLog("AndroidFtpClient连接成功")
            // This runs after the state writes, so a listener reading the model already finds
            // CONNECTED; a null callback skips notification.
            callback?.onConnectionSuccess()
        }
