/*
 * Handles rejected credentials by setting LOGIN_FAILED and a login-failed status, then logs and
 * reports a hint to check the username and password.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

fun handleLoginFailed(model: DebugFtpViewModel, callback: DebugFtpViewModel.ConnectionCallback?) {
        model.connectionState.value = DebugFtpViewModel.ConnectionState.LOGIN_FAILED
        model.ftpStatus.value = "状态: 登录失败"
        model.appendLog("登录失败，请检查用户名和密码")
        callback?.onConnectionFailed(DebugFtpViewModel.ConnectionState.LOGIN_FAILED, "登录失败，请检查用户名和密码")
    }
