/*
 * Bridges FtpManager connection results to the view model's ConnectionCallback. Success passes
 * straight through, and a failure is reported with its state plus an FtpException chosen from that
 * state. With a null callback, every event does nothing.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.utils.FtpManager

/**
 * 连接回调适配器，将内部回调转换为UI回调
 */
internal class ConnectCallbackAdapter(
    private val callback: FtpViewModel.ConnectionCallback?
) : FtpManager.ConnectionCallback {

    override fun onConnectionSuccess() {
        callback?.onConnectionSuccess()
    }

    override fun onConnectionFailed(state: FtpManager.ConnectionState, error: String) {
        // This when has no else branch, so it must name every ConnectionState. Each state maps to
        // itself, and a new state would need a branch here.
        val uiState = when (state) {
            FtpManager.ConnectionState.DISCONNECTED -> FtpManager.ConnectionState.DISCONNECTED
            FtpManager.ConnectionState.CONNECTING -> FtpManager.ConnectionState.CONNECTING
            FtpManager.ConnectionState.CONNECTED -> FtpManager.ConnectionState.CONNECTED
            FtpManager.ConnectionState.LOGIN_FAILED -> FtpManager.ConnectionState.LOGIN_FAILED
            FtpManager.ConnectionState.CONNECTION_FAILED -> FtpManager.ConnectionState.CONNECTION_FAILED
            FtpManager.ConnectionState.CONNECTION_ERROR -> FtpManager.ConnectionState.CONNECTION_ERROR
        }
        // Only the three failure states have their own exception. A failure reported while
        // DISCONNECTED, CONNECTING or CONNECTED gives UNKNOWN_ERROR, e.g. CONNECTING yields
        // (CONNECTING, UNKNOWN_ERROR).
        val exception = when (state) {
            FtpManager.ConnectionState.LOGIN_FAILED -> FtpException.LOGIN_FAILED
            FtpManager.ConnectionState.CONNECTION_FAILED -> FtpException.CONNECTION_FAILED
            FtpManager.ConnectionState.CONNECTION_ERROR -> FtpException.CONNECTION_ERROR
            else -> FtpException.UNKNOWN_ERROR
        }
        callback?.onConnectionFailed(uiState, exception)
    }
}
