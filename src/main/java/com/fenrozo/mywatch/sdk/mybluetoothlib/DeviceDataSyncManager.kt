/*
 * Runs the data sync that follows a device connection. startDeviceDataSync launches an IO
 * coroutine with a 10-second limit. In order, it replays or queries the classic-Bluetooth identity
 * values, reads battery and software version, sends settings, time, foreground-state and
 * media-count requests, sends a binding command on a first connection, and then stamps the last
 * sync time. Both repositories are injected through setters and may be unset, and each step that
 * needs one skips its storage work without it. A shared counter tracks overlapping syncs, and
 * start and end events go both to WatchSDK broadcasts and to registered listeners on the main
 * thread.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.blankj.utilcode.util.AppUtils
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.BluetoothDeviceRepository
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ByteUtil
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ProtocolParserHelper
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BaseEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothNameEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.WatchSDK
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 设备数据同步管理器
 * 负责处理设备连接后的所有数据同步逻辑，包括基础信息、动态数据等
 *
 * 核心方法：
 * - startDeviceDataSync(): 启动设备数据同步
 * - syncDeviceData(): 同步设备基础数据
 * - syncDynamicData(): 同步动态数据
 * - updateSyncTime(): 更新同步时间
 * - clearDeviceData(): 清理设备数据
 */
class DeviceDataSyncManager {

    companion object {
        private const val TAG = "DeviceDataSyncManager"
        /**
         * Pause after each request or read. syncDynamicData adds 600 ms of fixed waits and
         * handleCachedBasicInfo up to 200 ms more, so with the 2500 ms media wait up to 3300 ms of
         * the 10,000 ms total budget goes to waiting before any device read time is counted.
         */
        private const val READ_DELAY_MS = 100L // 读取间隔
        /** 媒体文件数量查询最大等待（毫秒） */
        private const val QUERY_MEDIA_FILE_COUNT_TIMEOUT_MS = 2500L

        /** 同步事件类型：开始同步 */
        const val SYNC_EVENT_START = "sync_start"

        /** 同步事件类型：完成同步 */
        const val SYNC_EVENT_END = "sync_end"

        /** 同步过程总等待超时（毫秒） */
        private const val SYNC_TOTAL_TIMEOUT_MS = 10_000L
    }

    /**
     * 设备信息类型枚举
     * 定义支持的信息缓存类型
     */
    enum class DeviceInfoType(val typeName: String) {
        /** 软件版本号 */
        SOFTWARE_VERSION("software_version"),

        /** 设备功能 */
        DEVICE_FUNCTION("device_function"),

        /** BR MAC地址（经典蓝牙地址） */
        BR_MAC_ADDRESS("br_mac_address"),

        /** BR设备名称（经典蓝牙名称） */
        BR_DEVICE_NAME("br_device_name");

        /**
         * Maps a stored or caller-supplied name back to the enum; the string overload of
         * cacheDeviceInfo relies on it.
         */
        companion object {
            /**
             * 根据类型名称获取枚举值
             * @param typeName 类型名称字符串
             * @return 对应的枚举值，未找到则返回null
             */
            fun fromTypeName(typeName: String): DeviceInfoType? {
                // Exact, case-sensitive match against typeName, not the enum name, so
                // "SOFTWARE_VERSION" returns null while "software_version" returns
                // SOFTWARE_VERSION.
                return entries.find { it.typeName == typeName }
            }
        }
    }
    /**
     * Holds the per-device record whose lastSyncTime decides first connection; while it is unset
     * the first-connection check returns false and no sync time is written.
     */
    private var bluetoothDeviceRepository: BluetoothDeviceRepository? = null
    /**
     * While unset, cached identity values are neither replayed nor queried, device functions are
     * not read, and both cacheDeviceInfo and clearDeviceData do nothing.
     */
    private var deviceInfoRepository: DeviceInfoRepository? = null // 设备信息Repository引用
    
    /**
     * 同步事件数据类
     *
     * @property eventType 事件类型，使用SYNC_EVENT_START或SYNC_EVENT_END常量
     * @property timestamp 事件时间戳
     */
    data class SyncEvent(
        val eventType: String,
        val timestamp: Long = System.currentTimeMillis()
    ) : BaseEvent()

    /**
     * 设备数据同步事件接口
     * 用于监听数据同步的开始和完成状态
     */
    interface OnSyncEventListener {
        /**
         * 同步事件回调
         * @param eventType 事件类型，使用SYNC_EVENT_START或SYNC_EVENT_END常量
         * @param macAddress 设备MAC地址
         */
        fun onSyncEvent(eventType: String, macAddress: String)
    }

    // 同步事件监听器集合
    private val syncEventListeners = mutableSetOf<OnSyncEventListener>()

    // 同步状态管理
    private var isCurrentlySyncing = false
    /**
     * MAC of the most recently started sync, not necessarily one still running; it is cleared only
     * when activeSyncCount drops to zero.
     */
    private var currentSyncingDevice: String? = null
    /**
     * Counts sync coroutines between their increment and their finally block: starting A and B
     * gives 2, A finishing leaves 1 with the flag still true, and B finishing gives 0 and clears
     * both fields.
     */
    private var activeSyncCount = 0

    /**
     * 添加设备数据同步事件监听器
     * 支持多个监听器同时监听
     * @param listener 事件监听器实例
     */
    fun addSyncEventListener(listener: OnSyncEventListener) {
        // Listeners live in a set, so adding the same instance twice keeps one entry and a single
        // remove drops it; the lock keeps sendSyncEvent from copying the set mid-change.
        synchronized(syncEventListeners) {
            syncEventListeners.add(listener)
            HostLoggerRegistry.get().d(TAG, "添加同步事件监听器，当前监听器数量: ${syncEventListeners.size}")
        }
    }

    /**
     * 移除设备数据同步事件监听器
     * @param listener 要移除的事件监听器实例
     */
    fun removeSyncEventListener(listener: OnSyncEventListener) {
        synchronized(syncEventListeners) {
            // Removing a listener that is not registered changes nothing beyond the log line.
            syncEventListeners.remove(listener)
            HostLoggerRegistry.get().d(
                TAG,
                "移除同步事件监听器，当前监听器数量: ${syncEventListeners.size}"
            )
        }
    }

    /**
     * 移除所有设备数据同步事件监听器
     */
    fun removeAllSyncEventListeners() {
        synchronized(syncEventListeners) {
            syncEventListeners.clear()
            HostLoggerRegistry.get().d(TAG, "已移除所有同步事件监听器")
        }
    }

    /**
     * 获取当前同步事件监听器数量
     * @return 监听器数量
     */
    fun getSyncEventListenerCount(): Int {
        synchronized(syncEventListeners) {
            return syncEventListeners.size
        }
    }

    /**
     * 检查是否有设备正在同步
     * @return 是否有设备正在同步
     */
    fun isAnyDeviceSyncing(): Boolean {
        // This reflects only the most recent sync. A second call to startDeviceDataSync overwrites
        // the device, and the flag clears only when every running sync has finished.
        return isCurrentlySyncing
    }

    /**
     * 获取当前正在同步的设备
     * @return 设备MAC地址，没有则返回null
     */
    fun getCurrentSyncingDevice(): String? {
        return currentSyncingDevice
    }

    /**
     * 获取设备信息Repository实例
     * @return DeviceInfoRepository实例，未设置则返回null
     */
    fun getDeviceInfoRepository(): DeviceInfoRepository? {
        return deviceInfoRepository
    }

    /**
     * 设置设备信息Repository实例
     * @param repository DeviceInfoRepository实例
     */
    fun setDeviceInfoRepository(repository: DeviceInfoRepository) {
        deviceInfoRepository = repository
    }

    /**
     * 设置设备数据同步事件监听器（已废弃）
     * @deprecated 使用 addSyncEventListener 和 removeSyncEventListener 代替
     * @param listener 事件监听器
     */
    @Deprecated("使用 addSyncEventListener 代替，支持多个监听器", ReplaceWith("removeAllSyncEventListeners(); addSyncEventListener(listener)"))
    fun setOnSyncEventListener(listener: OnSyncEventListener) {
        synchronized(syncEventListeners) {
            // Clears every listener, including those registered through addSyncEventListener,
            // before adding this one.
            syncEventListeners.clear()
            syncEventListeners.add(listener)
            HostLoggerRegistry.get().d(
                TAG,
                "设置同步事件监听器（已清除旧监听器），当前监听器数量: ${syncEventListeners.size}"
            )
        }
    }

    /**
     * 移除同步事件监听器（已废弃）
     * @deprecated 使用 removeSyncEventListener(listener) 代替
     */
    @Deprecated("使用 removeSyncEventListener 代替，支持移除指定监听器", ReplaceWith("removeAllSyncEventListeners()"))
    fun removeSyncEventListener() {
        // Removes all listeners, not only one set through setOnSyncEventListener.
        removeAllSyncEventListeners()
    }

    /**
     * 设置Repository实例
     * @param repository BluetoothDeviceRepository实例
     */
    fun setRepository(repository: BluetoothDeviceRepository) {
        bluetoothDeviceRepository = repository
    }

    /**
     * 启动设备数据同步
     * 在蓝牙服务初始化完成后调用
     * @param macAddress 设备MAC地址
     */
    fun startDeviceDataSync(macAddress: String) {
        // 使用协程在后台线程中执行同步
        CoroutineScope(Dispatchers.IO).launch {
            // Incremented before the try so the decrement in finally always has a matching
            // increment, even if the very first step throws; both blocks lock on the manager
            // instance.
            synchronized(this@DeviceDataSyncManager) {
                activeSyncCount++
                isCurrentlySyncing = true
                currentSyncingDevice = macAddress
            }
            try {
                HostLoggerRegistry.get().d(TAG, "开始设备数据同步流程: $macAddress")

                // 确保同步过程不会超过总超时
                val syncResult = withTimeoutOrNull(SYNC_TOTAL_TIMEOUT_MS) {
                    // 第一步：同步基础信息与动态数据
                    syncDeviceData(macAddress)

                    // 第二步：首次连接时发送绑定指令
                    val isFirstConnection = checkIsFirstConnection(macAddress)
                    // START is sent only on a first connection and only after the binding command,
                    // while END is always sent from finally, so a repeat connection produces END
                    // alone. checkIsFirstConnection has to run before updateSyncTime, otherwise it
                    // would always find a sync time and never bind.
                    if (isFirstConnection) {
                        sendBindingCommand(macAddress)
                        // 发送同步开始事件 - 绑定信息获取期间
                        sendSyncEvent(SYNC_EVENT_START, macAddress)
                    }

                    // 第三步：更新同步时间
                    updateSyncTime(macAddress)

                    // Reached only if every earlier step returned: a timeout or a thrown error
                    // skips updateSyncTime, so lastSyncTime stays unset and the next connection is
                    // again treated as a first one.
                    HostLoggerRegistry.get().d(TAG, "设备数据同步完成: $macAddress")
                    // Non-null marker: withTimeoutOrNull returns it when the block completes and
                    // null when the 10-second limit cancels the block at a suspension point.
                    true
                }

                // A timeout is only logged here; the end event still goes out from finally.
                if (syncResult == null) {
                    HostLoggerRegistry.get().w(TAG, "同步过程超时，发送同步结束事件: $macAddress")
                }

            } catch (e: Exception) {
                // Errors rethrown by syncDeviceData and its helpers land here, skipping the
                // binding and the sync-time update.
                HostLoggerRegistry.get().e(TAG, "设备数据同步过程中发生错误: $macAddress", e)
            } finally {
                synchronized(this@DeviceDataSyncManager) {
                    activeSyncCount--
                    if (activeSyncCount == 0) {
                        isCurrentlySyncing = false
                        currentSyncingDevice = null
                    }
                }
                // 完成、超时或异常时都发送同步结束事件
                sendSyncEvent(SYNC_EVENT_END, macAddress)
            }
        }
    }

    /**
     * 同步设备基础数据
     * 按顺序处理：缓存的基本信息 -> 动态数据 -> 设备功能
     * @param macAddress 设备MAC地址
     */
    private suspend fun syncDeviceData(macAddress: String) {
        // Steps run in sequence, so a throw from handleCachedBasicInfo stops syncDynamicData and
        // the function read. The function read is launched rather than awaited, so it neither
        // counts toward the 10-second limit nor keeps activeSyncCount raised.
        try {
            HostLoggerRegistry.get().d(TAG, "开始同步设备数据: $macAddress")

            // 处理缓存的基本信息（蓝牙名称等）
            handleCachedBasicInfo(macAddress)

            // 同步动态数据（电量等）
            syncDynamicData(macAddress)

            // 读取并缓存设备功能（异步方式）
            startAsyncDeviceFunctionSync(macAddress)

            HostLoggerRegistry.get().d(TAG, "设备数据同步完成: $macAddress")

        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "同步设备数据过程中发生错误: $macAddress", e)
            // Rethrown so startDeviceDataSync skips binding and the sync-time update.
            throw e
        }
    }

    /**
     * 同步动态数据
     * 依次处理：电量 -> 软件版本 -> AI眼镜设置项 -> 同步时间 -> 前后台状态 -> 媒体文件数量
     * @param macAddress 设备MAC地址
     */
    private suspend fun syncDynamicData(macAddress: String) {
        try {
            HostLoggerRegistry.get().d(TAG, "开始同步动态数据: $macAddress")

            // 3. 读取电量
            HostLoggerRegistry.get().d(TAG, "读取电池电量: $macAddress")
            // Only battery and software version wait for a result; the later steps send a command
            // and move on. A null result is logged as a failed read and the sync carries on.
            val batteryData = BleDeviceManager.readDataBatteryFromDeviceSync(macAddress)
            if (batteryData != null) {
                // The level comes from the first byte and is only logged, not stored or broadcast.
                val batteryLevel = batteryData[0].toInt()
                HostLoggerRegistry.get().d(TAG, "电池电量读取成功: $batteryLevel")
            } else {
                HostLoggerRegistry.get().w(TAG, "电池电量读取失败")
            }
            delay(READ_DELAY_MS)

            // 4. 读取并缓存软件版本号
            HostLoggerRegistry.get().d(TAG, "读取软件版本号: $macAddress")
            val softwareVersionData =
                BleDeviceManager.readDataSoftwareVersionFromDeviceSync(macAddress)
            if (softwareVersionData != null) {
                // The bytes become a string cached under SOFTWARE_VERSION; cacheDeviceInfo returns
                // at once and writes from a background coroutine, so the row may not be updated
                // yet when the sync continues.
                val softwareVersion = ByteUtil.bytetoString(softwareVersionData)
                HostLoggerRegistry.get().d(TAG, "软件版本号读取成功: $softwareVersion")
                // 缓存软件版本号
                cacheDeviceInfo(macAddress, DeviceInfoType.SOFTWARE_VERSION, softwareVersion)
            } else {
                HostLoggerRegistry.get().w(TAG, "软件版本号读取失败")
            }
            delay(READ_DELAY_MS)


            // 6. 获取AI眼镜全部设备设置项
            HostLoggerRegistry.get().d(TAG, "获取AI眼镜全部设备设置项: $macAddress")
            // No reply is awaited here; the following 100 ms delay only spaces this write from the
            // next one.
            val aiGlassesSettingsData = SendData.getAiGlassesGetAllDeviceSettings()
            BleDeviceManager.sendDataToDevice(macAddress, aiGlassesSettingsData, 0, null, "获取AI眼镜全部设备设置")
            delay(READ_DELAY_MS)

            // 7. 同步时间
            HostLoggerRegistry.get().d(TAG, "同步时间: $macAddress")
            val syncTimeData = SendData.getSetTimesValue()
            BleDeviceManager.sendDataToDevice(macAddress, syncTimeData, 0, null, "同步时间")
            delay(READ_DELAY_MS)

            // 8. 同步前后台状态
            HostLoggerRegistry.get().d(TAG, "同步前后台状态: $macAddress")
            // Read once per sync, and the flag is passed straight to the real-time step switch
            // command.
            val isInForeground = isAppForeground()
            HostLoggerRegistry.get().d(TAG, "当前App状态: ${if (isInForeground) "前台" else "后台"}")

            val foregroundData = SendData.getTurnOnRealTimeStep(isInForeground)
            BleDeviceManager.sendDataToDevice(macAddress, foregroundData, 0, null, "同步前后台实时计步开关")
            delay(READ_DELAY_MS)

            // 9. 查询媒体文件数量（最多等待 QUERY_MEDIA_FILE_COUNT_TIMEOUT_MS）
            queryDeviceMediaFileCountsDuringSync(macAddress)
            // The media query waits at most 2.5 s and never throws, so a slow device delays the
            // sync but does not end it.
            delay(READ_DELAY_MS)

            HostLoggerRegistry.get().d(TAG, "动态数据同步完成: $macAddress")

        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "同步动态数据过程中发生错误: $macAddress", e)
            // Rethrown to syncDeviceData, which rethrows again, so the remaining dynamic steps and
            // the function read are skipped.
            throw e
        }
    }

    /**
     * 查询设备媒体数量（同步阶段内等待最多 [QUERY_MEDIA_FILE_COUNT_TIMEOUT_MS] 毫秒）。
     * 超时或失败不向上抛异常，仅打日志。
     */
    private suspend fun queryDeviceMediaFileCountsDuringSync(macAddress: String) {
        try {
            // A timeout raises TimeoutCancellationException, caught before the general handler so
            // it logs a warning rather than an error; nothing propagates out of this method.
            withTimeout(QUERY_MEDIA_FILE_COUNT_TIMEOUT_MS) {
                MediaFileDownloadManager.queryMediaFileCounts(macAddress)
            }
            HostLoggerRegistry.get().d(TAG, "媒体文件数量查询成功: $macAddress")
        } catch (e: TimeoutCancellationException) {
            HostLoggerRegistry.get().w(TAG, "媒体文件数量查询超时: $macAddress")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "媒体文件数量查询失败: $macAddress", e)
        }
    }

    /**
     * 检查是否首次连接
     * @param macAddress 设备MAC地址
     * @return true=首次连接，false=非首次连接
     */
    private suspend fun checkIsFirstConnection(macAddress: String): Boolean {
        // With no repository, or when the lookup throws, the result is false, so no binding
        // command is sent in either case.
        return bluetoothDeviceRepository?.let { repository ->
            try {
                val device = repository.getDeviceByMac(macAddress)
                // A device with no row, or a row whose lastSyncTime is null, counts as first. In
                // this class lastSyncTime is written only by updateSyncTime at the end of a
                // completed sync.
                val isFirst = device?.lastSyncTime == null
                HostLoggerRegistry.get().d(TAG, "检查首次连接状态: $macAddress, 首次连接: $isFirst, lastSyncTime: ${device?.lastSyncTime}")
                isFirst
            } catch (e: Exception) {
                HostLoggerRegistry.get().e(TAG, "检查首次连接状态失败: $macAddress", e)
                false
            }
        } ?: false
    }

    /**
     * 处理缓存的基本信息
     * 读取缓存的BR MAC地址和BR设备名称并广播，未缓存时向设备查询
     * @param macAddress 设备MAC地址
     */
    private suspend fun handleCachedBasicInfo(macAddress: String) {
        // Without a device info repository the method returns before any lookup, so neither
        // identity value is broadcast or queried from the device.
        try {
            HostLoggerRegistry.get().d(TAG, "开始处理缓存的基本信息: $macAddress")

            // 从数据库读取缓存的设备信息
            val deviceInfoRepo = deviceInfoRepository ?: return
            
            // 处理BR MAC地址
            val deviceInfo = deviceInfoRepo.getDeviceInfoByMac(macAddress)
            
            // Each value is handled on its own: one cached and one missing gives one broadcast and
            // one device query, and a missing row sends both queries.
            val brMacAddress = deviceInfo?.brMacAddress
            if (brMacAddress != null) {
                HostLoggerRegistry.get().d(TAG, "使用缓存的BR MAC地址: $macAddress, MAC: $brMacAddress")
                // 广播BR MAC地址
                WatchSDK.doSendBroadcast(ClassicBluetoothBindEvent(brMacAddress), macAddress)
            } else {
                HostLoggerRegistry.get().d(TAG, "BR MAC地址未缓存，开始读取: $macAddress")
                // 如果没有缓存BR MAC地址，向设备读取一次
                val queryBRMacData = SendData.getSetInfoByKey(10.toByte())
                // The query is only sent; its answer is neither awaited nor cached by this method.
                BleDeviceManager.sendDataToDevice(macAddress, queryBRMacData, 0, null, "读取BR_MAC地址")
                delay(READ_DELAY_MS)
            }
            
            // 处理BR设备名称
            val brDeviceName = deviceInfo?.brDeviceName
            if (brDeviceName != null) {
                HostLoggerRegistry.get().d(TAG, "使用缓存的BR设备名称: $macAddress, Name: $brDeviceName")
                // 广播BR设备名称
                WatchSDK.doSendBroadcast(ClassicBluetoothNameEvent(brDeviceName), macAddress)
            } else {
                HostLoggerRegistry.get().d(TAG, "BR设备名称未缓存，开始读取: $macAddress")
                // 如果没有缓存设备名称，向设备读取一次
                val queryDeviceNameData = SendData.getSetInfoByKey(12.toByte())
                BleDeviceManager.sendDataToDevice(macAddress, queryDeviceNameData, 0, null, "读取BR设备名称")
                delay(READ_DELAY_MS)
            }
            
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "处理缓存基本信息过程中发生错误: $macAddress", e)
            // Rethrown so a lookup failure stops the rest of syncDeviceData, including dynamic
            // data.
            throw e
        }
    }

    /**
     * 发送绑定指令
     * 首次连接时发送，用于初始化设备绑定状态
     * @param macAddress 设备MAC地址
     */
    private suspend fun sendBindingCommand(macAddress: String) {
        // Failures are logged and swallowed, so a failed bind still lets the sync stamp its time,
        // after which the device no longer counts as a first connection.
        try {
            HostLoggerRegistry.get().d(TAG, "发送绑定指令: $macAddress")
            val bindingData = SendData.getIsBingding(true)
            BleDeviceManager.sendDataToDevice(macAddress, bindingData, 0, null, "首次连接绑定")
            HostLoggerRegistry.get().d(TAG, "绑定指令发送成功: $macAddress")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "发送绑定指令失败: $macAddress", e)
        }
    }

    /**
     * 更新同步时间
     * @param macAddress 设备MAC地址
     */
    private suspend fun updateSyncTime(macAddress: String) {
        bluetoothDeviceRepository?.let { repository ->
            try {
                // Any non-null value written here makes checkIsFirstConnection return false for
                // this MAC; a failed write is only logged.
                val syncTime = System.currentTimeMillis()
                repository.updateLastSyncTime(macAddress, syncTime)
                HostLoggerRegistry.get().d(TAG, "已更新设备 $macAddress 的同步时间: $syncTime")
            } catch (e: Exception) {
                HostLoggerRegistry.get().e(TAG, "更新同步时间失败: $macAddress", e)
            }
        }
    }

    /**
     * 检查App是否在前台
     * 使用 com.blankj.utilcode.util.AppUtils.isAppForeground() 判断前后台状态
     * @return true=前台，false=后台
     */
    private fun isAppForeground(): Boolean {
        return AppUtils.isAppForeground()
    }


    /**
     * 清理设备相关数据
     * @param macAddress 设备MAC地址
     */
    suspend fun clearDeviceData(macAddress: String) {
        deviceInfoRepository?.let { repository ->
            try {
                // Only the device info repository is called, so the last sync time held by the
                // bluetooth device repository is not reset here; errors are logged, not thrown.
                repository.deleteByMac(macAddress)
                HostLoggerRegistry.get().d(TAG, "已清理设备 $macAddress 的所有数据")
            } catch (e: Exception) {
                HostLoggerRegistry.get().e(TAG, "清理设备数据失败: $macAddress", e)
            }
        }
    }
    
    /**
     * 发送同步事件广播
     * @param eventType 事件类型
     * @param macAddress 设备MAC地址
     */
    private fun sendSyncEvent(eventType: String, macAddress: String) {
        try {
            // Each call builds a new event stamped with the current time.
            val syncEvent = SyncEvent(eventType)
            // The broadcast goes out first and regardless of whether any listener is registered.
            WatchSDK.doSendBroadcast(syncEvent, macAddress)
            
            // 获取监听器副本，避免在持有锁时执行回调
            val listeners = synchronized(syncEventListeners) {
                // Copying under the lock lets callbacks add or remove listeners without concurrent
                // modification; changes made after the copy apply only to later events.
                syncEventListeners.toList()
            }
            
            // 在主线程中通知所有监听器
            if (listeners.isNotEmpty()) {
                // Callbacks run in a new coroutine on the main thread and this method returns
                // without waiting for them. Each call is caught separately, so one failing
                // listener does not stop the rest.
                CoroutineScope(Dispatchers.Main).launch {
                    listeners.forEach { listener ->
                        try {
                            listener.onSyncEvent(eventType, macAddress)
                        } catch (e: Exception) {
                            HostLoggerRegistry.get().e(TAG, "同步事件监听器回调失败: $eventType, $macAddress", e)
                        }
                    }
                }
            }
            
            // The count logged is that of the copied list used for this event.
            HostLoggerRegistry.get().d(TAG, "发送同步事件: $eventType, 设备: $macAddress, 监听器数量: ${listeners.size}")
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "发送同步事件失败: $eventType, $macAddress", e)
        }
    }

    /**
     * 广播设备功能事件
     * @param macAddress 设备MAC地址
     * @param function 设备功能数据
     */
    internal fun broadcastDeviceFunction(macAddress: String, function: String) {
        try {
            HostLoggerRegistry.get().d(TAG, "广播设备功能事件: $macAddress, $function")
            // Parsing happens inside the try, so malformed function data is logged rather than
            // thrown to the caller.
            WatchSDK.doSendBroadcast(ProtocolParserHelper.parseFunction(function), macAddress)
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "广播设备功能事件失败: $macAddress, $function", e)
        }
    }

    /**
     * 启动设备功能同步（异步版本）
     * 获取设备功能、缓存并广播
     * @param macAddress 设备MAC地址
     */
    private fun startAsyncDeviceFunctionSync(macAddress: String) {
        // With no repository nothing is launched, so function info is neither read nor cached.
        val deviceInfoRepo = deviceInfoRepository ?: return
        // 使用协程在后台线程中执行异步同步
        CoroutineScope(Dispatchers.IO).launch {
            // The block gets the repository captured at launch and this manager, and runs with no
            // timeout and no cancellation link to the sync that started it.
            ReadDeviceFunctionBlock(macAddress, deviceInfoRepo, this@DeviceDataSyncManager)()
        }
    }
    
    /**
     * 缓存设备信息（类型安全版本）
     * 
     * @param macAddress 设备MAC地址
     * @param infoType 信息类型枚举
     * @param value 信息值
     */
    fun cacheDeviceInfo(macAddress: String, infoType: DeviceInfoType, value: String) {
        // With no repository the value is dropped without a log entry.
        val deviceInfoRepo = deviceInfoRepository ?: return
        
        // 使用协程在后台线程中执行缓存操作
        CoroutineScope(Dispatchers.IO).launch {
            // each update reads and rewrites the whole row: one at a time, or a later one writes back a stale row
            cacheLock.withLock { saveDeviceInfo(infoType, deviceInfoRepo, macAddress, value) }
        }
    }

    /**
     * Shared by every device and info type on this instance, so writes for different devices also
     * wait on each other. It is initialized with the instance, before any method can run, even
     * though it is declared below its first use.
     */
    private val cacheLock = Mutex()
    
    /**
     * Builds and invokes a new block per call; cacheDeviceInfo only calls it while holding
     * cacheLock.
     */
    private suspend fun saveDeviceInfo(
        infoType: DeviceInfoType,
        deviceInfoRepo: DeviceInfoRepository,
        macAddress: String,
        value: String
    ) = CacheDeviceInfoBlock(infoType, deviceInfoRepo, macAddress, value)()

    /**
     * 缓存设备信息（字符串版本，保持向后兼容）
     * 
     * @param macAddress 设备MAC地址
     * @param infoType 信息类型（字符串，请使用 DeviceInfoType 枚举以获得类型安全）
     * @param value 信息值
     */
    fun cacheDeviceInfo(macAddress: String, infoType: String, value: String) {
        // For example "br_device_name" maps to BR_DEVICE_NAME and is cached, while
        // "BR_DEVICE_NAME" matches no typeName and only logs a warning.
        DeviceInfoType.fromTypeName(infoType)?.let { type ->
            cacheDeviceInfo(macAddress, type, value)
        } ?: run {
            HostLoggerRegistry.get().w(TAG, "未知的信息类型: $infoType")
        }
    }
}
