/*
 * Decides whether the live session should use the TCP signal channel and opens it only when live
 * is started. Support comes first from the repository's per-device flags. It falls back to a 500
 * ms port probe only when getDeviceGeneralParamsSupported is false. While the TCP channel is
 * connected the UDP heartbeat is off, and it is turned back on when the channel disconnects or
 * when TCP is not used.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.live.TcpSignalClientManager
import com.fenrozo.smartwatch.app.logging.AppLog

private fun AiLiveVideoViewModel.connectTcpSignalIfNeeded(mac: String, deviceIp: String) {
    val repository = AiGlassesDeviceConfigRepository.getInstance()
    val isSupportedByCapDefinitive = repository.getDeviceGeneralParamsSupported(mac)

    // There are three outcomes: flag declared gives true; capability data present but flag off
    // gives false without probing; capability data absent gives the probe result.
    val isSupportedByTcp = if (repository.isDeviceLiveTcpSignalSupported(mac)) {
        AppLog.i(TAG, "TCP 7100 signal declared in LiveCap bit2, proceed to connect.")
        true
    } else if (isSupportedByCapDefinitive) {
        AppLog.i(TAG, "TCP 7100 signal explicitly not supported by LiveCap (bit2=0), skipping connection and maintaining UDP heartbeat.")
        false
    } else {
        // LiveCap 缺失时进行 500ms 快速 TCP 探测进行兜底兼容
        AppLog.i(TAG, "TCP 7100 signal not declared in LiveCap, performing 500ms quick probe...")
        val probeResult = TcpSignalClientManager.probePort(ip = deviceIp, timeoutMs = 500)
        AppLog.i(TAG, "TCP 7100 probe result: $probeResult")
        probeResult
    }

    // isLiveStarted is read only after support is settled, so it reflects the state at this point
    // rather than at entry.
    if (isSupportedByTcp && isLiveStarted) {
        AppLog.i(TAG, "Starting TCP 7100 signal client connection to $deviceIp...")
        val signalClient = TcpSignalClientManager().apply {
            setListeners(
                onConnected = {
                    AppLog.i(TAG, "TCP 7100 Signal Channel Active! Disabling UDP text heartbeat.")
                    udpClientManager?.setHeartbeatEnabled(false)
                },
                onDisconnected = { reason ->
                    AppLog.w(TAG, "TCP 7100 Signal Channel Disconnected: $reason")
                    udpClientManager?.setHeartbeatEnabled(true)
                },
                onShutterTriggered = {
                    onShutterTriggeredFromSignal()
                }
            )
        }
        // Assigned before connect() is called, replacing any client previously held in this field.
        tcpSignalClientManager = signalClient
        signalClient.connect(ip = deviceIp)
    } else {
        AppLog.i(TAG, "Fallback to legacy mode: TCP 7100 signal not used, keeping UDP heartbeat enabled.")
        // Covers both unsupported devices and sessions that are not started.
        udpClientManager?.setHeartbeatEnabled(true)
    }
}
