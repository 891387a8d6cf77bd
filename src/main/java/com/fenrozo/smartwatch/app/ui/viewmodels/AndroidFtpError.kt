/*
 * Records a failed AndroidFtpClient connection by setting CONNECTION_ERROR, status text and a log
 * line, then reports the error to the optional callback.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun handleAndroidFtpError(model: DebugFtpViewModel, e: Exception, callback: DebugFtpViewModel.ConnectionCallback?) {
            model.connectionState.value = DebugFtpViewModel.ConnectionState.CONNECTION_ERROR
            model.ftpStatus.value = "状态: AndroidFtpClient连接失败"
            model.appendLog("AndroidFtpClient连接失败: ${e.message}")
            // The callback gets the same text as the log, and a null exception message appears as
            // "null" in both.
            callback?.onConnectionFailed(DebugFtpViewModel.ConnectionState.CONNECTION_ERROR, "AndroidFtpClient连接失败: ${e.message}")
        }
