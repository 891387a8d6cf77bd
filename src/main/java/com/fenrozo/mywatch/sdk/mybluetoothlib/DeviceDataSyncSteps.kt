/*
 * Runs the sync steps in a fixed order: on a first connection it sends the binding command and
 * waits 100 ms, then syncs the device data and records the sync time.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import kotlinx.coroutines.delay

/**
 * 设备数据同步步骤 - 顺序执行绑定检查与数据同步。
 */
internal suspend fun DeviceDataSyncManager.runSyncSteps(macAddress: String) {
    // 检测是否首次连接，首次连接时先发送绑定指令
    val isFirstConnection = checkIsFirstConnection(macAddress)
    if (isFirstConnection) {
        HostLoggerRegistry.get().d("DeviceDataSyncManager", "检测到首次连接，发送绑定指令: $macAddress")
        sendBindingCommand(macAddress)
        delay(100L)
    }
    
    syncDeviceData(macAddress)
    // Runs only if syncDeviceData returns without throwing, so a failed sync leaves the recorded
    // sync time unchanged.
    updateSyncTime(macAddress)
}
