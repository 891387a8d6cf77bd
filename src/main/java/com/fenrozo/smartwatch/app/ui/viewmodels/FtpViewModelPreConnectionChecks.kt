/*
 * Checks that the current device has a MAC address and a connected Bluetooth link, then starts the
 * Bluetooth or FTP import transport chosen by a stored preference, passing it the callback. Each
 * failed check reports its own FtpException through onConnectionFailed and returns early.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

/**
 * 预检查：检查蓝牙连接和 MAC 地址
 */
internal suspend fun FtpViewModel.runPreConnectionChecks(callback: FtpViewModel.ConnectionStatusCallback) {
    try {
        callback.onStatusUpdate("检查连接状态...")

        val deviceMac = getCurrentDeviceMac()
        // Null and empty addresses are both rejected before the connection lookup.
        if (deviceMac.isNullOrEmpty()) {
            logE("performPreConnectionChecks", "设备MAC地址为空")
            callback.onConnectionFailed(FtpException.BLUETOOTH_MAC_ADDRESS_EMPTY)
            return
        }
        if (!BleDeviceManager.isDeviceConnected(deviceMac)) {
            logE("performPreConnectionChecks", "蓝牙设备未连接")
            callback.onConnectionFailed(FtpException.BLUETOOTH_DISCONNECTED)
            return
        }
        logI("performPreConnectionChecks", "蓝牙连接正常")

        // 选择传输渠道：统一通过 ImportTransport 分支
        val transport = if (CurrentDevicePreferenceHelper.getUseBluetoothForTransfer()) {
            logI("performPreConnectionChecks", "使用蓝牙通道导入")
            bluetoothImportTransport
        } else {
            ftpImportTransport
        }
        // Called inside the try, so an exception thrown by start is reported as CONNECTION_ERROR.
        transport.start(callback)
    } catch (e: Exception) {
        logE("performPreConnectionChecks", "预检查异常", e)
        callback.onConnectionFailed(FtpException.CONNECTION_ERROR)
    }
}
