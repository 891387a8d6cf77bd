/*
 * Gives DeviceStateValidator a snapshot of every known device and reacts when the validator
 * reports a correction. The snapshot takes addresses from the connected-device registry and from
 * BleDeviceManager's disconnected list. For each address it reads the device manager's flags, its
 * list membership and whether it is being scanned. A move out of connectedDevices marks the device
 * with state false and, for auto-reconnect devices, schedules a delayed scan-and-connect. A move
 * out of disconnectedDevices marks it with state true. Inconsistency and completion reports are
 * only logged.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.os.Handler
import android.os.Looper

internal class InitStateValidatorCallback : DeviceStateValidator.StateValidationCallback {

    override fun getDeviceStates(): Map<String, DeviceStateValidator.DeviceStateInfo> {
        // The set merges both sources, so an address in both is checked once; with both sources
        // empty, the returned map is empty.
        val allDeviceAddresses = mutableSetOf<String>().apply {
            addAll(ConnectedDeviceManager.getConnectedDeviceAddresses())
            addAll(BleDeviceManager.disconnectedDevices)
        }

        val stateMap = mutableMapOf<String, DeviceStateValidator.DeviceStateInfo>()

        allDeviceAddresses.forEach { deviceAddress ->
            val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)

            // With no device manager for the address, all three flags default to false.
            val isConnected = deviceManager?.isConnected ?: false
            val isConnecting = deviceManager?.isConnecting ?: false
            val isReady = deviceManager?.isReady ?: false
            val hasDeviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress) != null
            val isInDisconnectedList = BleDeviceManager.disconnectedDevices.contains(deviceAddress)
            val isInDeviceList = BleDeviceManager.deviceList.contains(deviceAddress)
            val isScanning = BleDeviceManager.scanManager.isScanning(deviceAddress)

            // Arguments are positional, so their order must match DeviceStateInfo's constructor.
            val stateInfo = DeviceStateValidator.DeviceStateInfo(
                deviceAddress,
                isConnected,
                isConnecting,
                isReady,
                hasDeviceManager,
                isInDisconnectedList,
                isInDeviceList,
                isScanning
            )

            stateMap[deviceAddress] = stateInfo
        }

        return stateMap
    }

    override fun onStateCorrected(deviceAddress: String, fromList: String, toList: String) {
        Logger.d("BleDeviceManager", "状态纠正: 设备 $deviceAddress 从 $fromList 移动到 $toList")

        // fromList is compared with literal list names, so these must match the names the
        // validator passes; any other value changes nothing.
        if (fromList == "connectedDevices") {
            // Passes false here and true in the disconnectedDevices branch, mirroring the
            // direction of the move.
            BleDeviceManager.updateDeviceState(deviceAddress, false)

            // 如果设备在自动回连列表中，触发重新连接
            if (BleDeviceManager.deviceList.contains(deviceAddress)) {
                Logger.d("BleDeviceManager", "设备 $deviceAddress 在自动回连列表中，触发回连")
                // Reconnect runs 1000 ms later on the main thread. It is skipped if the device
                // reconnected in the meantime or has left the auto-reconnect or the disconnected
                // list, which avoids a second scan and a scan of a device the user disconnected.
                Handler(Looper.getMainLooper()).postDelayed({
                    val deviceStateManager = BleDeviceManager.deviceStateManager
                    if (BleDeviceManager.deviceList.contains(deviceAddress) &&
                        !deviceStateManager.isDeviceConnected(deviceAddress) &&
                        BleDeviceManager.disconnectedDevices.contains(deviceAddress)
                    ) {
                        BleDeviceManager.scanManager.scanAndConnectDevice(deviceAddress)
                    }
                }, 1000)
            }
        } else if (fromList == "disconnectedDevices") {
            BleDeviceManager.updateDeviceState(deviceAddress, true)
        }
    }

    /**
     * Only logs the mismatch; no state is changed here.
     */
    override fun onStateInconsistencyFound(
        deviceAddress: String,
        actualConnected: Boolean,
        listConnected: Boolean
    ) {
        Logger.w(
            "BleDeviceManager",
            "发现状态不一致: 设备 $deviceAddress, 实际连接: $actualConnected, 列表中连接: $listConnected"
        )
    }

    /**
     * Only logs the counts reported by the validator.
     */
    override fun onValidationCompleted(correctedCount: Int, checkedCount: Int) {
        Logger.d("BleDeviceManager", "状态验证完成 - 纠正了 $correctedCount 个设备，检查了 $checkedCount 个设备")
    }
}
