/*
 * Runs one device's data sync on DeviceDataSyncManager. It marks the manager as syncing for the
 * given MAC address, sends a "sync_start" event, then runs runSyncSteps under a 10-second limit.
 * On success, timeout or a caught exception, it clears isCurrentlySyncing and currentSyncingDevice
 * and sends "sync_end".
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 * 设备数据同步逻辑 - 执行设备数据同步操作（包含超时处理与事件通知）。
 */
internal suspend fun DeviceDataSyncManager.runDeviceDataSync(macAddress: String) {
    try {
        HostLoggerRegistry.get().d("DeviceDataSyncManager", "开始同步设备数据: $macAddress")
        
        // 设置同步状态
        isCurrentlySyncing = true
        currentSyncingDevice = macAddress
        
        // 发送同步开始事件
        sendSyncEvent("sync_start", macAddress)
        
        try {
            // withTimeout cancels runSyncSteps after 10000 ms and throws
            // TimeoutCancellationException, which the first handler below catches.
            withTimeout(10000L) {
                runSyncSteps(macAddress)
            }
            
            // 清除同步状态
            isCurrentlySyncing = false
            currentSyncingDevice = null
            
            // 发送同步结束事件
            sendSyncEvent("sync_end", macAddress)
            
            HostLoggerRegistry.get().d("DeviceDataSyncManager", "设备数据同步完成: $macAddress")
            
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            // This handler must stay ahead of the generic Exception handler, because
            // TimeoutCancellationException is also an Exception and would otherwise be logged as
            // an error.
            HostLoggerRegistry.get().w("DeviceDataSyncManager", "设备数据同步超时（10000ms）: $macAddress", e)
            
            // 清除同步状态
            isCurrentlySyncing = false
            currentSyncingDevice = null
            
            // 发送同步结束事件
            sendSyncEvent("sync_end", macAddress)
            
        } catch (e: Exception) {
            HostLoggerRegistry.get().e("DeviceDataSyncManager", "设备数据同步过程中发生异常: $macAddress", e)
            
            // 清除同步状态
            isCurrentlySyncing = false
            currentSyncingDevice = null
            
            // 发送同步结束事件
            sendSyncEvent("sync_end", macAddress)
        }
        
    } catch (e: Exception) {
        // Reached when code outside the inner try throws, such as sending "sync_start", or when
        // cleanup inside an inner handler throws.
        HostLoggerRegistry.get().e("DeviceDataSyncManager", "设备数据同步失败: $macAddress", e)
        
        // 清除同步状态
        isCurrentlySyncing = false
        currentSyncingDevice = null
        
        // 发送同步结束事件
        sendSyncEvent("sync_end", macAddress)
    }
}
