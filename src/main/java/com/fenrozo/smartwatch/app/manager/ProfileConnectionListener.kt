/*
 * Reacts to BR profile connection changes reported by BRConnectionStateManager. A disconnect
 * within 2000 ms of the last connect is dropped, and any other disconnect is forwarded to the
 * manager. A connect refreshes the manager's last-connect time and, for the HEADSET profile, asks
 * the JieLi tools to make sure A2DP is connected too.
 */
package com.fenrozo.smartwatch.app.manager

import com.fenrozo.smartwatch.app.bluetooth.jieli.BluetoothJieLiTools
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.BleUtils

internal class ProfileConnectionListener(private val manager: BluetoothPairingManager) : BRConnectionStateManager.BRConnectionStateListener {
    override fun onBRConnectionStateChanged(
        macAddress: String,
        isConnected: Boolean,
        profileType: String
    ) {
        AppLog.d(
            "BluetoothPairingManager",
            "BR连接状态变化 - MAC: $macAddress, Profile: $profileType, 已连接: $isConnected"
        )
        if (!isConnected) {
            // Example: a connect at t followed by a disconnect at t+1500 ms gives 1500 < 2000, so
            // it is ignored. A disconnect at t+2500 ms is reported.
            val timeSinceLastConnect = System.currentTimeMillis() - manager.lastBrConnectedTime
            if (timeSinceLastConnect < 2000) {
                AppLog.d(
                    "BluetoothPairingManager",
                    "在连接保护期内，忽略Profile断开通知: $profileType (距离上次连接: ${timeSinceLastConnect}ms)"
                )
                return
            }
            AppLog.d("BluetoothPairingManager", "检测到BR断开，通知监听器")
            manager.notifyBRDisconnected(macAddress)
            return
        }
        manager.lastBrConnectedTime = System.currentTimeMillis()
        AppLog.d("BluetoothPairingManager", "检测到BR连接，Profile: $profileType")
        if (profileType == "HEADSET") {
            // If the MAC resolves to no device, the A2DP step is skipped.
            val device = BleUtils.getBluetoothDeviceByMac(macAddress)
            if (device != null) {
                BluetoothJieLiTools.getInstance().ensureA2dpConnected(device)
            }
        }
    }
}
