/*
 * Keeps one process-wide registry that maps a device address string to its MyBleManager. It
 * answers connection questions either from that registry or, for some calls, from the Android
 * Bluetooth system services. addDevice, recoverDevice, removeDevice and clearAllDevices change the
 * map, and those paths also move the three counters that getBleManagerStatistics reads back.
 * Replacing or removing an entry closes the stored manager, so a manager handed to addDevice
 * becomes owned by this object. The system-level helpers read GATT-connected and bonded devices
 * and return an empty result instead of throwing when a lookup fails.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager

/**
 * 已连接设备管理器：管理所有已连接的设备并对外提供查询接口
 * 支持多设备连接，统一管理所有BleManager实例
 * 包含资源管理和重复创建保护功能
 */
object ConnectedDeviceManager {

    private const val TAG = "ConnectedDeviceManager"

    // 多设备连接管理：设备地址 -> BleManager映射
    private val connectedDevices = mutableMapOf<String, MyBleManager>()

    // 资源管理统计
    private var totalBleManagersCreated = 0
    /**
     * These counters change in addDevice, removeDevice, clearAllDevices and recoverDevice only.
     * recoverDevice counts the instances it stores.
     */
    private var totalBleManagersClosed = 0
    /**
     * Goes up on every store and down only when close() returns normally, so after a close() that
     * throws it stays above connectedDevices.size.
     */
    private var bleManagerInstanceCount = 0

    /**
     * 添加已连接设备
     * @param deviceAddress 设备地址
     * @param bleManager BleManager实例
     */
    fun addDevice(deviceAddress: String, bleManager: MyBleManager) {
        // 重复创建保护：检查是否已存在相同的设备地址
        val existingManager = connectedDevices[deviceAddress]
        // A manager already stored under the same address is closed before it is overwritten, so
        // at most one manager per address stays registered.
        if (existingManager != null) {
            Logger.w(TAG, "设备 $deviceAddress 已存在BleManager实例，先关闭旧实例以清理资源")
            try {
                existingManager.close()
                // The counters move only after close() returns. If close() throws, the old
                // instance is still overwritten below but stays counted as active.
                totalBleManagersClosed++
                bleManagerInstanceCount--
                Logger.d(TAG, "设备 $deviceAddress 的旧BleManager实例已关闭，资源已清理")
                Logger.d(TAG, "BleManager统计: 当前活跃=$bleManagerInstanceCount, 总创建=$totalBleManagersCreated, 总关闭=$totalBleManagersClosed")
            } catch (e: Exception) {
                Logger.e(TAG, "关闭设备 $deviceAddress 的旧BleManager失败: ${e.message}")
            }
        }
        
        // The new manager is stored whether or not the old close() succeeded. Example: adding
        // twice for one address with no errors gives created=2, closed=1, active=1.
        connectedDevices[deviceAddress] = bleManager
        totalBleManagersCreated++
        bleManagerInstanceCount++
        
        if (existingManager != null) {
            Logger.d(TAG, "设备 $deviceAddress 已替换BleManager实例（旧实例已关闭）")
        } else {
            Logger.d(TAG, "设备 $deviceAddress 已添加到已连接列表")
        }
        
        Logger.d(TAG, "BleManager统计: 当前活跃=$bleManagerInstanceCount, 总创建=$totalBleManagersCreated, 总关闭=$totalBleManagersClosed")
    }

    /**
     * 移除已连接设备
     * @param deviceAddress 设备地址
     */
    fun removeDevice(deviceAddress: String) {
        // remove() both looks up and drops the entry, so the map no longer holds the address even
        // when close() below throws.
        val bleManager = connectedDevices.remove(deviceAddress)
        if (bleManager != null) {
            // 关闭BleManager以清理资源
            try {
                bleManager.close()
                totalBleManagersClosed++
                bleManagerInstanceCount--
                Logger.d(TAG, "设备 $deviceAddress 已从已连接列表移除，BleManager资源已清理")
                Logger.d(TAG, "BleManager统计: 当前活跃=$bleManagerInstanceCount, 总创建=$totalBleManagersCreated, 总关闭=$totalBleManagersClosed")
            } catch (e: Exception) {
                Logger.e(TAG, "关闭设备 $deviceAddress 的BleManager失败: ${e.message}")
            }
        } else {
            // For an address that was never stored, nothing is closed and no counter changes.
            Logger.d(TAG, "设备 $deviceAddress 已从已连接列表移除（未找到BleManager实例）")
        }
    }

    /**
     * 获取设备的BleManager实例
     * @param deviceAddress 设备地址
     * @return BleManager实例，如果不存在则返回null
     */
    fun getDeviceManager(deviceAddress: String): MyBleManager? {
        return connectedDevices[deviceAddress]
    }

    /**
     * 检查设备是否已连接
     * @param deviceAddress 设备地址
     * @return 是否已连接
     */
    fun isDeviceConnected(deviceAddress: String): Boolean {
        // Reads only the stored manager's isConnected flag. An address never added, or already
        // removed, is reported false without asking the system, which isDeviceConnectedInSystem
        // does instead.
        val bleManager = connectedDevices[deviceAddress]
        return if (bleManager != null) {
            val isConnected = bleManager.isConnected
            Logger.d(TAG, "设备 $deviceAddress 在内部列表中，连接状态: $isConnected")
            isConnected
        } else {
            Logger.d(TAG, "设备 $deviceAddress 不在内部列表中，检查实际连接状态")
            false // 如果不在内部列表，认为未连接
        }
    }

    /**
     * 检查设备是否已连接（Android系统级别检查）
     * @param deviceAddress 设备地址
     * @param context 上下文
     * @return 是否已连接
     */
    @SuppressLint("MissingPermission")
    fun isDeviceConnectedInSystem(deviceAddress: String, context: android.content.Context): Boolean {
        return try {
            // 检查设备是否在已连接的GATT设备列表中
            val connectedDevices = getConnectedDevicesFromGatt(context)
            // Matches by exact string, so the caller's address must use the same letter case and
            // format that BluetoothDevice.address returns.
            val isInGatt = connectedDevices.any { it.address == deviceAddress }
            
            Logger.d(TAG, "设备 $deviceAddress 系统级连接状态: GATT=${isInGatt}")
            isInGatt
        } catch (e: Exception) {
            Logger.e(TAG, "检查设备 $deviceAddress 系统级连接状态失败: ${e.message}")
            false
        }
    }

    /**
     * 检查设备是否正在连接中
     * @param deviceAddress 设备地址
     * @return 是否正在连接
     */
    fun isDeviceConnecting(deviceAddress: String): Boolean {
        // An unknown address yields null through the safe call, and the elvis default turns that
        // into false.
        return connectedDevices[deviceAddress]?.isConnecting ?: false
    }

    /**
     * 检查设备是否准备就绪（已连接且通知就绪）
     * @param deviceAddress 设备地址
     * @return 是否准备就绪
     */
    fun isDeviceReady(deviceAddress: String): Boolean {
        // Both flags must be true. A missing entry makes the first check null, which is not equal
        // to true, so the result is false.
        return connectedDevices[deviceAddress]?.isReady == true && 
               (connectedDevices[deviceAddress]?.isNotifyReady() == true)
    }

    /**
     * 获取所有已连接设备的地址列表
     * @return 设备地址列表
     */
    fun getConnectedDeviceAddresses(): List<String> {
        // toList() copies the keys, so the returned list does not change when devices are added or
        // removed later.
        return connectedDevices.keys.toList()
    }

    /**
     * 获取已连接设备数量
     * @return 已连接设备数量
     */
    fun getConnectedDeviceCount(): Int {
        return connectedDevices.size
    }

    /**
     * 清空所有已连接设备
     * 注意：会同时清理所有BleManager资源
     */
    fun clearAllDevices() {
        // The size is taken before clearing so the log reports how many entries were dropped.
        val deviceCount = connectedDevices.size
        
        // 关闭所有BleManager实例以清理资源
        connectedDevices.values.forEach { bleManager ->
            try {
                // A throwing close() skips only that instance's counter updates. The loop goes on,
                // and clear() below still drops every entry.
                bleManager.close()
                totalBleManagersClosed++
                bleManagerInstanceCount--
            } catch (e: Exception) {
                Logger.e(TAG, "关闭BleManager失败: ${e.message}")
            }
        }
        
        connectedDevices.clear()
        Logger.d(TAG, "已清空所有已连接设备，数量: $deviceCount，所有BleManager资源已清理")
        Logger.d(TAG, "BleManager统计: 当前活跃=$bleManagerInstanceCount, 总创建=$totalBleManagersCreated, 总关闭=$totalBleManagersClosed")
    }

    /**
     * 获取所有已连接设备信息
     * @param context 上下文
     * @return 设备信息列表，每个设备包含address、name、isConnected、isReady等信息
     */
    fun getAllConnectedDeviceInfo(context: android.content.Context): List<Map<String, Any>> {
        // Created outside the try so the catch can return whatever sources were already appended.
        val resultList = mutableListOf<Map<String, Any>>()
        return try {
            // 1. 从内部管理的设备列表获取
            val internalDevices = connectedDevices.map { entry ->
                mapOf(
                    "address" to entry.key,
                    "name" to (entry.value.bluetoothDevice?.name ?: "Unknown"),
                    "isConnected" to entry.value.isConnected,
                    "isReady" to entry.value.isReady,
                    "isConnecting" to entry.value.isConnecting,
                    "source" to "internal"
                )
            }
            // Sources are appended one after another with no merging, so one address can appear up
            // to three times, told apart by the source key.
            resultList.addAll(internalDevices)
            
            // 2. 从Android GATT连接状态获取
            val gattDevices = getConnectedDevicesFromGatt(context)
            // getConnectedDevicesFromGatt catches its own failures and returns an empty list, so a
            // failing system query adds no entries instead of reaching the catch below.
            val gattResult = gattDevices.map { device ->
                mapOf(
                    "address" to device.address,
                    "name" to (device.name ?: "Unknown"),
                    "isConnected" to true,
                    "isReady" to false, // GATT连接不代表BleManager已准备就绪
                    "isConnecting" to false,
                    "source" to "gatt"
                )
            }
            resultList.addAll(gattResult)
            
            // 3. 从已配对设备获取
            val bondedDevices = getBondedDevices()
            val bondedResult = bondedDevices.map { device ->
                mapOf(
                    "address" to device.address,
                    "name" to (device.name ?: "Unknown"),
                    "isConnected" to false,
                    "isReady" to false,
                    "isConnecting" to false,
                    "source" to "bonded"
                )
            }
            resultList.addAll(bondedResult)
            
            Logger.d(TAG, "获取到 ${resultList.size} 个设备信息")
            resultList
        } catch (e: Exception) {
            Logger.e(TAG, "获取设备信息失败: ${e.message}")
            resultList
        }
    }

    /**
     * 通过Android GATT获取已连接设备
     * @param context 上下文
     * @return 已连接的设备列表
     */
    @SuppressLint("MissingPermission")
    fun getConnectedDevicesFromGatt(context: android.content.Context): List<BluetoothDevice> {
        return try {
            // The cast throws if the service is unavailable, and the catch then turns that into an
            // empty list.
            val bluetoothManager = context.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager
            // Asks the system for every device connected under the GATT profile, including ones
            // never stored in the internal map.
            val connectedDevices = bluetoothManager.getConnectedDevices(android.bluetooth.BluetoothProfile.GATT)
            
            Logger.d(TAG, "通过GATT获取到 ${connectedDevices.size} 个已连接设备")
            connectedDevices
        } catch (e: Exception) {
            Logger.e(TAG, "通过GATT获取已连接设备失败: ${e.message}")
            emptyList()
        }
    }

    /**
     * 获取已配对设备列表
     * @return 已配对的设备列表
     */
    @SuppressLint("MissingPermission")
    fun getBondedDevices(): Set<BluetoothDevice> {
        return try {
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            // With no Bluetooth adapter on the device this is null, which becomes an empty set.
            val bondedDevices = bluetoothAdapter?.bondedDevices ?: emptySet()
            
            Logger.d(TAG, "获取到 ${bondedDevices.size} 个已配对设备")
            bondedDevices
        } catch (e: Exception) {
            Logger.e(TAG, "获取已配对设备失败: ${e.message}")
            emptySet()
        }
    }

    /**
     * 强制断开设备的系统级连接（仅检查状态，实际断开需要通过BleManager）
     * @param deviceAddress 设备地址
     * @param context 上下文
     * @return 操作是否成功
     */
    @SuppressLint("MissingPermission")
    fun forceDisconnectSystemConnection(deviceAddress: String, context: android.content.Context): Boolean {
        // Only reads and logs state. The result is true whenever an adapter exists and the address
        // parses, and false otherwise.
        return try {
            Logger.d(TAG, "开始强制断开设备 $deviceAddress 的系统级连接")
            
            // 通过BluetoothAdapter获取设备
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                Logger.e(TAG, "蓝牙适配器不可用，无法断开系统级连接")
                return false
            }
            
            // getRemoteDevice throws for a malformed address, which the outer catch turns into
            // false.
            val device = bluetoothAdapter.getRemoteDevice(deviceAddress)
            
            // 检查设备当前连接状态
            try {
                // Failures in this check and in the bond check are logged as warnings only, so
                // they never change the returned value.
                val bluetoothManager = context.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as BluetoothManager
                val connectedDevices = bluetoothManager.getConnectedDevices(android.bluetooth.BluetoothProfile.GATT)
                val isConnected = connectedDevices.any { it.address == deviceAddress }
                
                if (isConnected) {
                    Logger.d(TAG, "发现设备 $deviceAddress 在GATT连接中，需要断开")
                }
            } catch (e: Exception) {
                Logger.w(TAG, "检查GATT连接状态失败: ${e.message}")
            }
            
            // 检查配对状态
            try {
                if (device.bondState == 12) { // BOND_BONDED
                    Logger.d(TAG, "设备 $deviceAddress 已配对，配对状态: ${device.bondState}")
                }
            } catch (e: Exception) {
                Logger.w(TAG, "检查配对状态失败: ${e.message}")
            }
            
            Logger.d(TAG, "系统级连接状态检查完成，实际断开需要通过BleManager")
            true
        } catch (e: Exception) {
            Logger.e(TAG, "强制断开设备 $deviceAddress 系统级连接失败: ${e.message}")
            false
        }
    }

    /**
     * 尝试恢复设备连接到管理器
     * @param deviceAddress 设备地址
     * @param bleManager BleManager实例
     * @return 恢复是否成功
     */
    fun recoverDevice(deviceAddress: String, bleManager: MyBleManager): Boolean {
        return try {
            // 检查设备是否已在管理器中
            if (connectedDevices.containsKey(deviceAddress)) {
                Logger.d(TAG, "设备 $deviceAddress 已在已连接列表中，无需恢复")
                return true
            }
            
            // 重新添加到管理器
            connectedDevices[deviceAddress] = bleManager
            // Counted as created even though the caller built the instance, so the statistics
            // treat a recovered manager like an added one.
            totalBleManagersCreated++
            bleManagerInstanceCount++
            Logger.d(TAG, "设备 $deviceAddress 已恢复到已连接列表中")
            true
        } catch (e: Exception) {
            Logger.e(TAG, "恢复设备 $deviceAddress 失败: ${e.message}")
            false
        }
    }

    /**
     * 获取BleManager资源使用统计
     * @return 统计信息Map
     */
    fun getBleManagerStatistics(): Map<String, Any> {
        // Every path here that raises totalBleManagersCreated also raises bleManagerInstanceCount,
        // and every counted close raises totalBleManagersClosed while lowering
        // bleManagerInstanceCount, so leakedCount stays 0. Example: created=3, closed=1, active=2
        // gives 3-1-2=0.
        return mapOf(
            "currentActive" to bleManagerInstanceCount,
            "totalCreated" to totalBleManagersCreated,
            "totalClosed" to totalBleManagersClosed,
            "connectedDevicesCount" to connectedDevices.size,
            "leakedCount" to (totalBleManagersCreated - totalBleManagersClosed - bleManagerInstanceCount)
        )
    }

    /**
     * 检查并恢复丢失的设备连接
     * @param deviceList 需要检查的设备地址列表
     * @return 需要恢复的设备数量
     */
    fun checkAndRecoverDevices(deviceList: List<String>): Int {
        var recoveredCount = 0
        return try {
            Logger.d(TAG, "开始检查并恢复设备，需要检查的设备数量: ${deviceList.size}")
            
            // Nothing is added to the map. The count covers listed addresses that are absent from
            // the map yet pass checkActualConnectionStatus, and an address listed twice is counted
            // twice.
            for (address in deviceList) {
                val isInInternal = connectedDevices.containsKey(address)
                
                if (!isInInternal && checkActualConnectionStatus(address)) {
                    Logger.d(TAG, "设备 $address 实际已连接但不在内部列表中，需要恢复")
                    
                    // 注意：需要外部传入MyBleManager，这里只是标记需要恢复
                    Logger.w(TAG, "设备 $address 需要恢复，但需要外部提供MyBleManager实例")
                    recoveredCount++
                }
            }
            
            Logger.d(TAG, "设备恢复检查完成，需要恢复的设备数量: $recoveredCount")
            recoveredCount
        } catch (e: Exception) {
            Logger.e(TAG, "检查并恢复设备失败: ${e.message}")
            // A failure partway through returns the count reached so far.
            recoveredCount
        }
    }

    /**
     * 打印BleManager资源使用统计信息
     */
    fun printBleManagerStatistics() {
        // Reads values by the same keys that getBleManagerStatistics builds, so renaming a key
        // there makes this print null.
        val stats = getBleManagerStatistics()
        Logger.d(TAG, "========== BleManager统计信息 ==========")
        Logger.d(TAG, "当前活跃实例数: ${stats["currentActive"]}")
        Logger.d(TAG, "总创建数: ${stats["totalCreated"]}")
        Logger.d(TAG, "总关闭数: ${stats["totalClosed"]}")
        Logger.d(TAG, "已连接设备数: ${stats["connectedDevicesCount"]}")
        Logger.d(TAG, "可能泄漏数: ${stats["leakedCount"]}")
        Logger.d(TAG, "========================================")
    }

    /**
     * 检查设备的实际连接状态（底层检查）
     * @param deviceAddress 设备地址
     * @return 实际连接状态
     */
    @SuppressLint("MissingPermission")
    private fun checkActualConnectionStatus(deviceAddress: String): Boolean {
        return try {
            // 通过BluetoothAdapter检查设备连接状态
            val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
            if (bluetoothAdapter == null) {
                Logger.w(TAG, "蓝牙适配器不可用，无法检查设备 $deviceAddress 连接状态")
                return false
            }
            
            // Throws for a malformed address, and the catch turns that into false.
            val device = bluetoothAdapter.getRemoteDevice(deviceAddress)
            
            // 如果设备已配对，认为可能有连接
            val isConnected = device.bondState == 12 // BOND_BONDED
            // The value comes from bond state alone, with no GATT query, so any bonded device
            // reads as connected here and is counted by checkAndRecoverDevices.
            Logger.d(TAG, "设备 $deviceAddress 实际连接状态: $isConnected")
            isConnected
        } catch (e: Exception) {
            Logger.e(TAG, "检查设备 $deviceAddress 实际连接状态失败: ${e.message}")
            false
        }
    }

}
