/*
 * Wraps a ConnectionStatusCallback and forwards every event unchanged. On connection failure it
 * also releases the model's import state, syncs the device import session with the global import
 * lock and resets the progress UI.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator

/**
 * 包装的连接状态回调，用于管理状态清理
 */
class WrappedConnectionStatusCallback(
    private val callback: FtpViewModel.ConnectionStatusCallback,
    private val model: FtpViewModel
) : FtpViewModel.ConnectionStatusCallback {

    override fun onStatusUpdate(status: String) {
        callback.onStatusUpdate(status)
    }

    override fun onConnectionSuccess() {
        callback.onConnectionSuccess()
    }

    override fun onConnectionFailed(exception: FtpException) {
        // The try/finally runs cleanup even if the wrapped failure handler throws, and that
        // exception still propagates afterwards.
        try {
            callback.onConnectionFailed(exception)
        } finally {
            // 连接失败时清理导入状态
            if (ImportStateCoordinator.release(model)) {
                model.logD(
                    "startNewFtpConnectionFlow",
                    "连接失败($exception)，已释放导入状态"
                )
            }
            DeviceImportSession.syncWithGlobalImportLock()
            model.resetImportProgressUI()
        }
    }

    override fun onShowWifiDialog(ssid: String, password: String) {
        callback.onShowWifiDialog(ssid, password)
    }

    override fun onHotspotConnectExhausted(ssid: String, password: String) {
        callback.onHotspotConnectExhausted(ssid, password)
    }
}
