/*
 * Routes outgoing data and answers status and queue queries for watch devices by looking them up
 * in the ConnectedDeviceManager registry, alongside two address sets handed in by the caller: the
 * auto-reconnect list and the disconnected set. A send goes straight to a connected manager. If
 * there is none but the address is on the auto-reconnect list, it asks the corrector to restore
 * the manager and tries once more. Otherwise it logs the failure and fires the disconnect
 * callback. Reads of the auto-reconnect list first refill it from the list callback when it is
 * empty.
 */
package com.fenrozo.smartwatch.bluetoothlib

import kotlin.math.min

/**
 * Both sets are held by reference, so add, remove, clear and addAll here change the caller's own
 * collections.
 */
class DeviceStateManager(
    private val disconnectedDevices: MutableSet<String>,
    private val deviceList: MutableSet<String>,
    private val deviceListCallback: BleDeviceManager.DeviceListCallback?,
    private val deviceStateValidator: DeviceStateValidator,
    private val deviceStateCorrector: DeviceStateCorrector,
    private val disconnectCallback: ((String) -> Unit)? = null
) {
    
    companion object {
        private const val TAG = "DeviceStateManager"
        /**
         * Caps the bytes shown in a failed-send log line so large payloads stay short.
         */
        private const val HEX_PREVIEW_BYTES = 32
        
        /**
         * 获取数据的十六进制预览字符串（前 N 字节）
         */
        private fun hexPreview(data: ByteArray, maxLen: Int = HEX_PREVIEW_BYTES): String {
            // min keeps short arrays from being padded: a 40-byte payload yields 32 bytes, a
            // 10-byte payload yields all 10.
            val slice = data.copyOf(min(data.size, maxLen))
            val hex = slice.joinToString(" ") { "%02X".format(it) }
            // The trailing " ..." appears only when bytes were cut off, so the log shows whether
            // the preview is complete.
            return if (data.size > slice.size) "$hex ..." else hex
        }
    }
    
    /**
     * 发送数据到指定设备
     * @param deviceAddress 设备地址
     * @param data 要发送的数据
     * @param writeType 写入类型（默认：1）
     * @param priority 发送优先级（默认：普通）
     * @param sendTag 触发发送的功能 tag
     */
    fun sendDataToDevice(
        deviceAddress: String, 
        data: ByteArray, 
        writeType: Int = 1,
        priority: DataSendPriority = DataSendPriority.NORMAL,
        sendTag: String? = null
    ) {
        // [sendTag=xxx] 表示触发发送的功能 tag，便于日志追踪
        val tag = sendTag ?: "未标注"
        // 检查设备是否在 ConnectedDeviceManager 中
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // A manager that is registered but not connected does not take this path and falls through
        // to recovery.
        if (deviceManager != null && deviceManager.isConnected) {
            deviceManager.sendData(data, writeType, priority, sendTag = sendTag)
            return
        }
        
        // 如果设备在 deviceList 中，但不在 ConnectedDeviceManager 中，尝试恢复连接管理器
        if (deviceList.contains(deviceAddress)) {
            Logger.w(TAG, "[sendTag=$tag] 设备 $deviceAddress 不在connectedDevices中，但在deviceList中，尝试恢复连接管理器")
            // 尝试恢复连接管理器
            val recovered = deviceStateCorrector.checkAndCorrectDeviceStatus(deviceAddress)
            if (recovered) {
                // 重新获取连接管理器并发送数据
                val recoveredManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
                // The manager is fetched again because the corrector may have registered a new
                // one. A true result still sends nothing unless this fetched manager reports
                // connected.
                if (recoveredManager != null && recoveredManager.isConnected) {
                    Logger.d(TAG, "[sendTag=$tag] 设备 $deviceAddress 连接管理器已恢复，重新发送数据")
                    recoveredManager.sendData(data, writeType, priority, sendTag = sendTag)
                    return
                }
            }
        }
        
        // 如果恢复失败，或者设备根本不在deviceList中，则记录错误并触发未连接回调
        Logger.e(TAG, "[sendTag=$tag] 设备 $deviceAddress 未连接，无法发送数据，连接状态=${getDeviceStatus(deviceAddress)}，长度=${data.size}，数据预览: ${hexPreview(data)}")
        // The try block keeps an exception thrown by the callback from escaping the send. When the
        // callback is null the invoke is skipped, but the confirmation log still runs.
        try { disconnectCallback?.invoke(deviceAddress); Logger.d(TAG, "[sendTag=$tag] 已触发设备 $deviceAddress 未连接回调") } 
        catch (e: Exception) { Logger.e(TAG, "[sendTag=$tag] 调用断开连接回调失败: ${e.message}") }
    }

    /**
     * 以普通优先级发送数据到指定设备
     */
    fun sendDataToDevice(deviceAddress: String, data: ByteArray, writeType: Int = 1) {
        // Passes a null tag, so failure logs for this overload show the unlabeled placeholder.
        sendDataToDevice(deviceAddress, data, writeType, DataSendPriority.NORMAL, null)
    }
    
    /**
     * 添加设备到自动回连列表
     */
    fun addDeviceToAutoReconnectList(deviceAddress: String) {
        // Adding an address already in the set changes nothing, but the log line is still written.
        deviceList.add(deviceAddress)
        Logger.d(TAG, "设备 $deviceAddress 已添加到自动回连列表")
    }
    
    /**
     * 检查并修正特定设备的状态
     */
    fun checkAndCorrectDeviceStatus(deviceAddress: String): Boolean {
        return deviceStateCorrector.checkAndCorrectDeviceStatus(deviceAddress)
    }
    
    /**
     * 检查并修复deviceList为空的情况
     * 通过回调重新获取设备列表并填充到deviceList
     */
    fun checkAndRestoreDeviceList() {
        // Only an empty list is refilled; a non-empty list is never refreshed from the callback
        // here.
        if (deviceList.isEmpty()) {
            Logger.w(TAG, "deviceList 为空，尝试通过回调获取设备列表")
            
            deviceListCallback?.let { callback ->
                try {
                    // If the callback throws, the error is logged and deviceList stays empty.
                    val storedDevices = callback.getAutoReconnectDeviceList()
                    // An empty result leaves deviceList empty, so the next read asks the callback
                    // again.
                    if (storedDevices.isNotEmpty()) {
                        // 通过回调恢复设备列表
                        deviceList.clear()
                        deviceList.addAll(storedDevices)
                        Logger.d(TAG, "通过回调恢复设备列表，设备数量: ${storedDevices.size}, 设备列表: $storedDevices")
                    } else {
                        Logger.d(TAG, "回调返回的设备列表为空")
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "通过回调获取设备列表失败: ${e.message}")
                }
            } ?: run {
                Logger.w(TAG, "设备列表回调未设置，无法恢复设备列表")
            }
        }
    }
    
    /**
     * 清理设备状态管理器
     */
    fun cleanup() {
        // Only logs; neither address set is cleared.
        Logger.d(TAG, "设备状态管理器清理完成")
    }
    
    /**
     * 修复自动回连列表中的设备状态
     */
    fun fixDeviceListState(): Int {
        return deviceStateCorrector.fixAutoReconnectDevicesState()
    }
    
    /**
     * 强制修复所有设备状态
     */
    fun forceCorrectAllDeviceStates(): Int {
        return deviceStateCorrector.forceCorrectAllDeviceStates()
    }
    
    /**
     * 获取所有设备的优先级发送队列统计信息
     */
    fun getAllPrioritySendQueueStats(): Map<String, Map<String, Any>> {
        // One entry per address the registry reports as connected, each built by
        // getPrioritySendQueueInfo.
        val result = mutableMapOf<String, Map<String, Any>>()
        
        ConnectedDeviceManager.getConnectedDeviceAddresses().forEach { deviceAddress ->
            result[deviceAddress] = getPrioritySendQueueInfo(deviceAddress)
        }
        
        return result
    }
    
    /**
     * 获取自动回连设备列表
     */
    fun getAutoReconnectDeviceAddresses(): List<String> {
        // Same lazy refill as isDeviceInAutoReconnectList. toList returns a snapshot, so later
        // changes to deviceList do not show up in the returned list.
        if (deviceList.isEmpty()) {
            checkAndRestoreDeviceList()
        }
        return deviceList.toList()
    }
    
    /**
     * 获取设备状态统计信息
     */
    fun getDeviceStateStatistics(): Map<String, Any> {
        val correctorStats = deviceStateCorrector.getDeviceStateStatistics()
        val validatorStats = deviceStateValidator.getValidationStatistics()
        deviceStateValidator.getStaleDevices()
        
        // With map plus, keys on the right replace equal keys from correctorStats, so
        // bluetoothEnabled and validationStats always take these values.
        return correctorStats + mapOf(
            "bluetoothEnabled" to true,
            "validationStats" to validatorStats
        )
    }
    
    /**
     * 获取设备连接状态
     */
    fun getDeviceStatus(deviceAddress: String): String {
        // Order decides ties. An address that is connected and also in disconnectedDevices reports
        // connected, and a connecting address reports connecting before the set is checked.
        return when {
            isDeviceConnected(deviceAddress) -> "已连接"
            isDeviceConnecting(deviceAddress) -> "连接中"
            disconnectedDevices.contains(deviceAddress) -> "已断开"
            else -> "未知状态"
        }
    }
    
    /**
     * 获取设备的优先级发送队列信息
     */
    fun getPrioritySendQueueInfo(deviceAddress: String): Map<String, Any> {
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // With no registered manager this returns a zero total, not sending, and empty
        // per-priority counts rather than null.
        return deviceManager?.getPrioritySendQueueInfo() ?: mapOf(
            "total" to 0,
            "isSending" to false,
            "priorityCount" to emptyMap<DataSendPriority, Int>()
        )
    }
    
    /**
     * 获取设备的优先级发送队列大小
     */
    fun getPrioritySendQueueSize(deviceAddress: String): Int {
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // Returns 0 for an address with no registered manager.
        return deviceManager?.prioritySendQueueSize ?: 0
    }
    
    /**
     * 检查设备是否已连接
     */
    fun isDeviceConnected(deviceAddress: String): Boolean {
        return ConnectedDeviceManager.isDeviceConnected(deviceAddress)
    }
    
    /**
     * 检查设备是否正在连接
     */
    fun isDeviceConnecting(deviceAddress: String): Boolean {
        return ConnectedDeviceManager.isDeviceConnecting(deviceAddress)
    }
    
    /**
     * 检查设备是否在自动回连列表中
     */
    fun isDeviceInAutoReconnectList(deviceAddress: String): Boolean {
        // Refills an empty list first, so a device stored only through the callback is still
        // found.
        if (deviceList.isEmpty()) {
            checkAndRestoreDeviceList()
        }
        return deviceList.contains(deviceAddress)
    }
    
    /**
     * 检查设备是否有优先级发送在进行中
     */
    fun isDevicePrioritySending(deviceAddress: String): Boolean {
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // Returns false when no manager is registered for the address.
        return deviceManager?.isPrioritySending ?: false
    }
    
    /**
     * 检查设备是否已就绪
     */
    fun isDeviceReady(deviceAddress: String): Boolean {
        return ConnectedDeviceManager.isDeviceReady(deviceAddress)
    }
    
    /**
     * 从自动回连列表中移除设备
     */
    fun removeDeviceFromAutoReconnectList(deviceAddress: String) {
        // Removing an address that is not in the set changes nothing; the log line is still
        // written.
        deviceList.remove(deviceAddress)
        Logger.d(TAG, "设备 $deviceAddress 已从自动回连列表中移除")
    }
    
    /**
     * 验证设备状态一致性
     */
    fun validateDeviceStateConsistency(): List<String> {
        // Checks the deduplicated union of registry addresses, disconnectedDevices and deviceList.
        // An address is flagged only when it has no registered manager and is not in
        // disconnectedDevices. For example, an address that is only on the auto-reconnect list is
        // flagged, while a registered but unconnected one is not.
        val inconsistentDevices = mutableListOf<String>()
        
        (ConnectedDeviceManager.getConnectedDeviceAddresses() + disconnectedDevices + deviceList).toSet().forEach { deviceAddress ->
            val inConnectedDevices = ConnectedDeviceManager.getDeviceManager(deviceAddress) != null
            val inDisconnectedDevices = disconnectedDevices.contains(deviceAddress)
            
            // 检查是否在正确的列表中
            if (!inConnectedDevices && !inDisconnectedDevices) {
                Logger.w(TAG, "发现状态不一致的设备: $deviceAddress，不在任何列表中")
                inconsistentDevices.add(deviceAddress)
            }
        }
        
        // Logs a single summary line; the returned list holds the same addresses for the caller to
        // act on.
        if (inconsistentDevices.isNotEmpty()) {
            Logger.w(TAG, "发现 ${inconsistentDevices.size} 个状态不一致的设备: $inconsistentDevices")
        } else {
            Logger.d(TAG, "所有设备状态一致")
        }
        
        return inconsistentDevices
    }
}
