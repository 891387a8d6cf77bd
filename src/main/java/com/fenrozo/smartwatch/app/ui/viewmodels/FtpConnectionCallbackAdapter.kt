/*
 * Wraps a ConnectionStatusCallback so it can be passed wherever a ConnectionCallback is expected,
 * such as the handlers that update DebugFtpViewModel.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

/**
 * FTP连接回调适配器
 * 将ConnectionStatusCallback适配为ConnectionCallback
 */
class FtpConnectionCallbackAdapter(
    private val callback: DebugFtpViewModel.ConnectionStatusCallback
) : DebugFtpViewModel.ConnectionCallback {
    
    /**
     * Sends the status text before the success signal, so the listener already has the message
     * when it handles success.
     */
    override fun onConnectionSuccess() {
        callback.onStatusUpdate("FTP连接成功")
        callback.onConnectionSuccess()
    }
    
    override fun onConnectionFailed(state: DebugFtpViewModel.ConnectionState, error: String) {
        // The state argument is dropped, and only the prefixed error text reaches the wrapped
        // callback.
        callback.onConnectionFailed("FTP连接失败: $error")
    }
}
