/*
 * Delivers one sync event, made of a type and a MAC address, to each listener in list order. A
 * listener that throws is logged, and the remaining listeners are still called.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry

/**
 * 通知同步事件监听器。
 *
 * 流程：遍历监听器副本逐个回调，单个监听器异常时记录错误日志。
 */
internal class SendSyncEventBlock(
    private val listeners: List<DeviceDataSyncManager.OnSyncEventListener>,
    private val eventType: String,
    private val macAddress: String
) {
    suspend operator fun invoke() {
        listeners.forEach { listener ->
            try {
                listener.onSyncEvent(eventType, macAddress)
            } catch (e: Exception) {
                HostLoggerRegistry.get().e("DeviceDataSyncManager", "执行同步事件监听器回调失败: $eventType, $macAddress", e)
            }
        }
    }
}
