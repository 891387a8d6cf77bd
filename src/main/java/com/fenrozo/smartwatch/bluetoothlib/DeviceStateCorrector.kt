/*
 * Reconciles the app's record of BLE devices (managers registered in ConnectedDeviceManager, the
 * disconnectedDevices set and the autoReconnectDevices set) with each manager's own flags or the
 * system GATT connection state, and repairs mismatches. getEnhancedDeviceStatus builds a
 * per-device map, and checkAndCorrectDeviceStatus reads that map to either drop a stale registry
 * entry or rebuild a manager through restoreConnectionManager. forceCorrectAllDeviceStates first
 * runs fixAutoReconnectDevicesState, which handles auto-reconnect addresses found in neither the
 * registry nor the disconnected set, then checks the union of every known address. The sets passed
 * to the constructor are changed in place, so callers see every correction immediately.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context

/**
 * 设备状态校验和纠正器
 * 负责设备状态校验、状态不一致检测和自动修复功能
 */
class DeviceStateCorrector(
    private val context: Context,
    private val connectedDevices: MutableMap<String, MyBleManager>,
    private val disconnectedDevices: MutableSet<String>,
    private val autoReconnectDevices: MutableSet<String>,
    private val deviceStateValidator: DeviceStateValidator,
    private val isReconnectionEnabled: () -> Boolean,
    private val getBluetoothAdapter: () -> BluetoothAdapter?,
    private val createBleManager: (String) -> MyBleManager?,
    private val addDeviceToAutoReconnectList: (String) -> Unit,
    private val removeDeviceFromAutoReconnectList: (String) -> Unit,
    private val scanAndConnectDevice: (String) -> Unit
) {

    companion object {
        private const val TAG = "DeviceStateCorrector"
    }

    /**
     * 校验单个设备的实际连接状态
     * 通过系统级API检查设备的真实连接状态
     * @param deviceAddress 设备地址
     * @return true表示设备实际已连接，false表示实际未连接
     */
    @SuppressLint("MissingPermission")
    private fun checkActualDeviceConnection(deviceAddress: String): Boolean {
        // Any exception from the system lookup, such as getRemoteDevice rejecting a malformed
        // address, lands in the catch below and falls back to the app-level check instead of
        // answering false.
        return try {
            val adapter = getBluetoothAdapter() ?: run {
                Logger.w(TAG, "蓝牙适配器不可用，无法检查设备 $deviceAddress 连接状态")
                // This return leaves the whole function, not just run, so a missing adapter gives
                // false without trying the fallback.
                return false
            }
            
            // 检查设备当前的实际连接状态
            val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager
            if (bluetoothManager == null) {
                Logger.w(TAG, "无法获取BluetoothManager，使用备用检查方法")
                return checkConnectionStateFallback(deviceAddress)
            }
            
            val bluetoothDevice = adapter.getRemoteDevice(deviceAddress)
            // Only the GATT profile is queried, so a device linked through another profile still
            // reads as not connected.
            val actualState = bluetoothManager.getConnectionState(bluetoothDevice, BluetoothProfile.GATT)
            
            // STATE_CONNECTING and STATE_DISCONNECTING both count as not connected here.
            val isActuallyConnected = (actualState == BluetoothProfile.STATE_CONNECTED)
            
            Logger.d(TAG, "设备 $deviceAddress 系统级连接状态: $actualState, 是否已连接: $isActuallyConnected")
            
            isActuallyConnected
            
        } catch (e: Exception) {
            Logger.e(TAG, "检查设备 $deviceAddress 实际连接状态失败: ${e.message}")
            
            // 降级到应用层状态检查
            checkConnectionStateFallback(deviceAddress)
        }
    }

    /**
     * 连接状态检查的降级方案
     * 当系统级检查失败时，使用应用层状态进行判断
     * @param deviceAddress 设备地址
     * @return true表示设备可能已连接，false表示可能未连接
     */
    private fun checkConnectionStateFallback(deviceAddress: String): Boolean {
        // 检查应用层状态作为降级方案
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        // Trusts the registered manager's isConnected flag; an address with no registered manager
        // always gives false.
        return deviceManager != null && deviceManager.isConnected
    }

    /**
     * 为设备重新创建连接管理器
     * 当设备状态不一致时，尝试重新建立连接管理器
     * @param deviceAddress 设备地址
     * @return true表示重新创建成功，false表示失败
     */
    private fun restoreConnectionManager(deviceAddress: String): Boolean {
        return try {
            val adapter = getBluetoothAdapter() ?: run {
                Logger.e(TAG, "蓝牙适配器不可用，无法为设备 $deviceAddress 创建连接管理器")
                return false
            }
            
            // 校验设备地址，地址无效时抛出异常
            adapter.getRemoteDevice(deviceAddress)
            
            Logger.d(TAG, "为设备 $deviceAddress 重新创建连接管理器")
            
            // 使用统一的BleManager创建方法
            val bleManager = createBleManager(deviceAddress)
            // createBleManager may return null, which ends the restore with false and nothing
            // registered.
            if (bleManager != null) {
                // 已有管理器已连接或正在连接时，不替换
                val existingManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
                // A missing existing manager is passed as not connected and not connecting.
                if (!ReconnectGuard.canStartNewConnection(
                        existingManager != null && existingManager.isConnected,
                        existingManager != null && existingManager.isConnecting
                    )
                ) {
                    Logger.w(TAG, "设备 $deviceAddress 已连接或正在连接，跳过恢复替换")
                    // The newly built manager is closed so it is not left open without being
                    // registered anywhere.
                    bleManager.close()
                    return false
                }
                
                // Registration must happen before the device is taken out of disconnectedDevices,
                // so the address is never absent from both, which fixAutoReconnectDevicesState
                // would treat as an anomaly.
                ConnectedDeviceManager.addDevice(deviceAddress, bleManager)
                
                // 设置连接观察者
                bleManager.setConnectionObserver(bleManager)
                
                disconnectedDevices.remove(deviceAddress)
                // Refreshing the validation time marks the restored device as just checked for the
                // validator's staleness tracking.
                deviceStateValidator.updateDeviceValidationTime(deviceAddress)
                
                Logger.d(TAG, "设备 $deviceAddress 连接管理器已恢复")
                true
            } else {
                Logger.e(TAG, "无法为设备 $deviceAddress 创建连接管理器")
                false
            }
            
        } catch (e: Exception) {
            Logger.e(TAG, "为设备 $deviceAddress 重新创建连接管理器失败: ${e.message}")
            false
        }
    }

    /**
     * 检查并纠正设备状态
     * 对比连接管理器状态与各设备列表，自动修复状态不一致问题
     * @param deviceAddress 设备地址
     * @return true表示进行了状态纠正，false表示状态一致无需纠正
     */
    fun checkAndCorrectDeviceStatus(deviceAddress: String): Boolean {
        // 使用增强的状态分析
        val deviceStatus = getEnhancedDeviceStatus(deviceAddress)
        // The cast holds because getEnhancedDeviceStatus always puts this key as a Boolean;
        // renaming the key there would make this throw.
        val needsStateCorrection = deviceStatus["needsStateCorrection"] as Boolean
        
        if (needsStateCorrection) {
            Logger.w(TAG, "设备 $deviceAddress 状态不一致，开始纠正")
            
            val actualConnected = deviceStatus["actualConnected"] as Boolean
            val actualConnecting = deviceStatus["actualConnecting"] as Boolean
            val isInConnectedList = deviceStatus["isInConnectedList"] as Boolean
            val isInDisconnectedList = deviceStatus["isInDisconnectedList"] as Boolean
            
            when {
                // Example: a registered manager with isConnected and isConnecting both false is
                // inconsistent, since a non-active device must have no manager, so it is removed
                // and moved to disconnectedDevices.
                !actualConnected && !actualConnecting && isInConnectedList -> {
                    // 实际未连接但仍在connectedDevices中，需要清理
                    Logger.d(TAG, "纠正: 设备 $deviceAddress 实际已断开，从 connectedDevices 移除")
                    ConnectedDeviceManager.removeDevice(deviceAddress)
                    
                    if (!isInDisconnectedList) {
                        disconnectedDevices.add(deviceAddress)
                    }
                    
                    // Dropping the validation time keeps the validator from tracking a device that
                    // is no longer registered.
                    deviceStateValidator.removeDeviceValidationTime(deviceAddress)
                    
                    return true
                }
                
                (actualConnected || actualConnecting) && !isInConnectedList -> {
                    // 实际已连接但不在connectedDevices中，尝试恢复连接管理器
                    Logger.d(TAG, "纠正: 设备 $deviceAddress 实际已连接，但不在connectedDevices中，尝试恢复连接管理器")
                    
                    return restoreConnectionManager(deviceAddress)
                }
            }
        }
        
        return false // 无需纠正
    }

    /**
     * 修复autoReconnectDevices中的设备状态
     * 检查所有在autoReconnectDevices中的设备，确保它们有正确的状态
     * @return 修复的设备数量
     */
    fun fixAutoReconnectDevicesState(): Int {
        var fixedCount = 0
        
        Logger.d(TAG, "开始检测和修复autoReconnectDevices中的设备状态")
        
        // Iterates a copy so the set can change during the loop without a
        // ConcurrentModificationException.
        for (deviceAddress in autoReconnectDevices.toList()) {
            val isInConnectedDevices = ConnectedDeviceManager.getDeviceManager(deviceAddress) != null
            val isInDisconnectedDevices = disconnectedDevices.contains(deviceAddress)
            
            // 如果设备既不在connectedDevices也不在disconnectedDevices中，这是异常状态
            if (!isInConnectedDevices && !isInDisconnectedDevices) {
                Logger.w(TAG, "设备 $deviceAddress 在autoReconnectDevices中，但不在connectedDevices或disconnectedDevices中")
                
                // 检查设备的实际连接状态
                val actualConnected = checkActualDeviceConnection(deviceAddress)
                
                if (actualConnected) {
                    // 设备实际已连接，尝试恢复连接管理器
                    Logger.d(TAG, "设备 $deviceAddress 实际已连接，尝试恢复连接管理器")
                    if (restoreConnectionManager(deviceAddress)) {
                        // The restore path counts only on success; a failed restore leaves the
                        // address in neither collection.
                        fixedCount++
                        Logger.d(TAG, "设备 $deviceAddress 状态已修复")
                    }
                } else {
                    // 设备实际未连接，添加到disconnectedDevices
                    Logger.d(TAG, "设备 $deviceAddress 实际未连接，添加到disconnectedDevices")
                    disconnectedDevices.add(deviceAddress)
                    // Counted even though only the disconnected set changed; the next pass finds
                    // it in that set and skips it.
                    fixedCount++
                }
            }
        }
        
        Logger.d(TAG, "autoReconnectDevices状态修复完成，修复了 $fixedCount 个设备")
        return fixedCount
    }

    /**
     * 强制校验和修复所有设备状态
     * 全面检查所有设备状态并自动修复不一致问题
     * @return 修复的设备数量
     */
    fun forceCorrectAllDeviceStates(): Int {
        var correctedCount = 0
        
        Logger.d(TAG, "强制纠正所有设备状态")
        
        // 首先检查autoReconnectDevices中的设备状态
        correctedCount += fixAutoReconnectDevicesState()
        
        // 获取所有设备地址
        val allDevices = (ConnectedDeviceManager.getConnectedDeviceAddresses() + disconnectedDevices + autoReconnectDevices).toSet()
        
        // 检查每个设备的状态
        for (deviceAddress in allDevices) {
            // A device already fixed in the first pass can be counted again here if it still needs
            // correction.
            if (checkAndCorrectDeviceStatus(deviceAddress)) {
                correctedCount++
            }
        }
        
        Logger.d(TAG, "强制状态纠正完成，纠正了 $correctedCount 个设备")
        return correctedCount
    }

    /**
     * 获取设备状态统计信息
     * 返回当前所有设备的状态统计和验证信息
     * @return 设备状态统计数据
     */
    fun getDeviceStateStatistics(): Map<String, Any> {
        // Validator data is passed through unchanged beside the registry and set counts.
        val validationStats = deviceStateValidator.getValidationStatistics()
        val staleDevices = deviceStateValidator.getStaleDevices()
        
        return mapOf(
            "connectedDevices" to ConnectedDeviceManager.getConnectedDeviceAddresses().size,
            "disconnectedDevices" to disconnectedDevices.size,
            "autoReconnectDevices" to autoReconnectDevices.size,
            "staleDevices" to staleDevices.size,
            "totalKnownDevices" to (ConnectedDeviceManager.getConnectedDeviceAddresses() + disconnectedDevices + autoReconnectDevices).size,
            "reconnectionEnabled" to isReconnectionEnabled(),
            "validationStats" to validationStats
        )
    }

    /**
     * 获取增强的设备状态信息
     * 提供设备的详细状态分析，包括实际连接状态与应用层状态的对比
     * @param deviceAddress 设备地址
     * @return 包含设备详细状态信息的数据
     */
    fun getEnhancedDeviceStatus(deviceAddress: String): Map<String, Any> {
        val deviceManager = ConnectedDeviceManager.getDeviceManager(deviceAddress)
        val isInConnectedDevices = deviceManager != null
        val isInDisconnectedDevices = disconnectedDevices.contains(deviceAddress)
        val isInAutoReconnectDevices = autoReconnectDevices.contains(deviceAddress)
        // The "actual" flags come from the registered manager, not the system; with no manager all
        // three are false.
        val actualConnected = deviceManager?.isConnected ?: false
        val actualConnecting = deviceManager?.isConnecting ?: false
        val actualReady = deviceManager?.isReady ?: false
        val lastValidationTime = deviceStateValidator.getDeviceValidationTime(deviceAddress)
        // -1 marks a device that has never been validated.
        val timeSinceValidation = if (lastValidationTime != null) {
            System.currentTimeMillis() - lastValidationTime
        } else -1L
        
        // 判断状态一致性
        val statusConsistent = when {
            // Example: a manager reporting connected that is registered but also listed in
            // disconnectedDevices yields false here, so needsStateCorrection is true.
            actualConnected -> isInConnectedDevices && !isInDisconnectedDevices
            actualConnecting -> isInConnectedDevices && !isInDisconnectedDevices
            else -> !isInConnectedDevices
        }
        
        // checkAndCorrectDeviceStatus reads these keys with Boolean casts, so the key names and
        // value types must stay in step with it.
        return mapOf(
            "deviceAddress" to deviceAddress,
            "actualConnected" to actualConnected,
            "actualConnecting" to actualConnecting,
            "actualReady" to actualReady,
            "isInConnectedList" to isInConnectedDevices,
            "isInDisconnectedList" to isInDisconnectedDevices,
            "isInAutoReconnectList" to isInAutoReconnectDevices,
            "statusConsistent" to statusConsistent,
            "timeSinceLastValidation" to timeSinceValidation,
            "needsStateCorrection" to !statusConsistent
        )
    }

    /**
     * 打印设备状态调试信息
     * 输出所有设备的详细状态信息，用于问题诊断和调试
     */
    fun printDeviceStatusDebugInfo() {
        // Only reads and logs; unlike forceCorrectAllDeviceStates it changes no state.
        Logger.d(TAG, "=== 设备状态调试信息 ===")
        
        // 打印统计信息
        val stats = getDeviceStateStatistics()
        Logger.d(TAG, "统计信息: $stats")
        
        // 获取所有设备地址
        val allDevices = (ConnectedDeviceManager.getConnectedDeviceAddresses() + disconnectedDevices + autoReconnectDevices).toSet()
        
        // 打印每个设备的详细状态
        for (deviceAddress in allDevices) {
            val deviceStatus = getEnhancedDeviceStatus(deviceAddress)
            Logger.d(TAG, "设备 $deviceAddress 状态: $deviceStatus")
        }
        
        Logger.d(TAG, "=== 调试信息结束 ===")
    }
}
