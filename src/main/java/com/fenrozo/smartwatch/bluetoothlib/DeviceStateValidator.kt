/*
 * Periodically compares each device's actual connection flags, as reported by a callback, with the
 * lists the device is recorded in, and reports mismatches and corrections back through that same
 * callback. startStateValidation posts a self-rescheduling Runnable every 15 seconds, and
 * triggerStateValidation runs one pass at once on the same Handler. Each pass takes one snapshot
 * from getDeviceStates, reports inconsistencies, then corrections, then onValidationCompleted. A
 * per-address timestamp map records when each device was last seen connected; the code uses it to
 * flag stale devices and to drop old entries.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ConcurrentHashMap

/**
 * 设备状态验证器
 * 负责定期验证设备连接状态的一致性，并自动纠正状态不匹配问题
 */
class DeviceStateValidator {

    companion object {
        private const val TAG = "DeviceStateValidator"

        // 状态验证配置
        private const val STATE_VALIDATION_INTERVAL = 15000L // 15秒验证一次
        /**
         * Devices not verified for longer than this count as stale; entries older than twice this
         * (120 s) whose address is missing from the snapshot are dropped.
         */
        private const val MAX_STATE_VALIDATION_INTERVAL = 60000L // 最大验证间隔

    }

    /**
     * Bound to the main looper, so scheduled and manually triggered passes both run on the main
     * thread, one at a time.
     */
    private val handler = Handler(Looper.getMainLooper())
    @Volatile
    private var stateValidationRunnable: Runnable? = null
    /**
     * A ConcurrentHashMap lets the public accessors below read and write entries while a pass
     * iterates over it.
     */
    private val lastStateValidationTime = ConcurrentHashMap<String, Long>()
    /**
     * When this is null, each scheduled pass is skipped but rescheduling continues.
     */
    private var validationCallback: StateValidationCallback? = null

    /**
     * 状态验证回调接口
     * 用于获取设备状态信息和处理状态纠正
     */
    interface StateValidationCallback {
        /**
         * 获取所有设备的状态信息
         */
        fun getDeviceStates(): Map<String, DeviceStateInfo>

        /**
         * 当发现状态不一致时调用
         */
        fun onStateInconsistencyFound(deviceAddress: String, actualConnected: Boolean, listConnected: Boolean)

        /**
         * 当需要纠正状态时调用
         */
        fun onStateCorrected(deviceAddress: String, fromList: String, toList: String)

        /**
         * 状态验证完成
         */
        fun onValidationCompleted(correctedCount: Int, checkedCount: Int)
    }

    /**
     * 设备状态信息
     */
    data class DeviceStateInfo(
        val deviceAddress: String,
        val actualConnected: Boolean,
        val actualConnecting: Boolean,
        val actualReady: Boolean,
        val isInConnectedList: Boolean,
        val isInDisconnectedList: Boolean,
        val isInAutoReconnectList: Boolean,
        val isInScanningList: Boolean
    )

    /**
     * 启动状态验证
     */
    fun startStateValidation() {
        Logger.d(TAG, "启动状态验证任务")
        /**
         * Cancels any earlier runnable, so repeated starts never leave two timers running.
         */
        stopStateValidation()
        stateValidationRunnable = object : Runnable {
            override fun run() {
                try {
                    validationCallback?.let { callback ->
                        performStateValidation(callback)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "状态验证过程中发生异常: ${e.message}")
                }

                // 继续下次验证
                synchronized(this@DeviceStateValidator) {
                    // Identity check: once stopStateValidation or a restart has replaced the
                    // field, an old runnable that is still executing sees the mismatch and stops
                    // rescheduling itself.
                    if (stateValidationRunnable === this) {
                        handler.postDelayed(this, STATE_VALIDATION_INTERVAL)
                    }
                }
            }
        }
        /**
         * The first pass runs after one full interval, not immediately.
         */
        handler.postDelayed(stateValidationRunnable!!, STATE_VALIDATION_INTERVAL)
    }

    /**
     * 停止状态验证
     */
    fun stopStateValidation() {
        Logger.d(TAG, "停止状态验证任务")
        // Uses the same lock as the reschedule check inside run, so a stop cannot slip in between
        // that identity check and postDelayed.
        synchronized(this) {
            stateValidationRunnable?.let { handler.removeCallbacks(it) }
            stateValidationRunnable = null
        }
    }

    /**
     * 设置验证回调
     */
    fun setValidationCallback(callback: StateValidationCallback) {
        this.validationCallback = callback
    }

    /**
     * 执行状态验证和纠正
     */
    private fun performStateValidation(callback: StateValidationCallback) {
        Logger.d(TAG, "开始状态验证和纠正...")
        val now = System.currentTimeMillis()
        var correctedCount = 0

        // The snapshot is taken once, and every check in this pass reads the same map even if real
        // state changes meanwhile.
        val deviceStates = callback.getDeviceStates()
        val checkedCount = deviceStates.size

        val devicesToMoveToDisconnected = mutableListOf<String>()

        // 验证每个设备的状态一致性
        deviceStates.forEach { (address, stateInfo) ->
            // 检查状态一致性 - 基于实际连接状态验证
            var shouldMoveToDisconnected = false

            // 如果设备在connectedDevices中但实际已断开连接（且不在连接过程中）
            if (stateInfo.isInConnectedList && !stateInfo.actualConnected && !stateInfo.actualConnecting) {
                // A device that is still connecting is left in the connected list, so a connection
                // in progress is not undone by this rule.
                shouldMoveToDisconnected = true
                Logger.w(TAG, "状态纠正: 设备 $address 在 connectedDevices 中但实际已断开")
            }

            if (shouldMoveToDisconnected) {
                devicesToMoveToDisconnected.add(address)
                callback.onStateInconsistencyFound(address, stateInfo.actualConnected, stateInfo.isInConnectedList)
            }

            // 更新状态验证时间
            if (stateInfo.actualConnected) {
                // Only connected devices refresh their timestamp; a disconnected device keeps its
                // old time and ages toward stale.
                lastStateValidationTime[address] = now
            }
        }

        // 检查disconnectedDevices中实际已连接的设备
        val devicesToMoveToConnected = mutableListOf<String>()
        
        deviceStates.forEach { (address, stateInfo) ->
            // 如果设备在disconnectedDevices中但实际已连接
            if (stateInfo.isInDisconnectedList && stateInfo.actualConnected) {
                Logger.w(TAG, "状态纠正: 设备 $address 在 disconnectedDevices 中但实际已连接")
                devicesToMoveToConnected.add(address)
                // The second flag is passed as a literal false rather than read from
                // isInConnectedList.
                callback.onStateInconsistencyFound(address, true, false)
            }
        }

        // 处理connectedDevices到disconnectedDevices的状态纠正
        devicesToMoveToDisconnected.forEach { address ->
            Logger.d(TAG, "纠正状态: 将设备 $address 从 connectedDevices 移动到 disconnectedDevices")
            callback.onStateCorrected(address, "connectedDevices", "disconnectedDevices")
            correctedCount++
        }
        
        // 处理disconnectedDevices到connectedDevices的状态纠正
        devicesToMoveToConnected.forEach { address ->
            Logger.d(TAG, "纠正状态: 将设备 $address 从 disconnectedDevices 移除")
            // List names are plain strings that the callback must match exactly. correctedCount
            // goes up once per onStateCorrected call.
            callback.onStateCorrected(address, "disconnectedDevices", "connectedDevices")
            correctedCount++
        }

        // 检查长时间未验证的设备
        val activeDeviceAddresses = mutableListOf<String>()
        lastStateValidationTime.forEach { (address, verificationTime) ->
            if (now - verificationTime > MAX_STATE_VALIDATION_INTERVAL) {
                val stateInfo = deviceStates[address]
                // Devices already queued for disconnection above are skipped, so the same device
                // is not corrected twice in one pass.
                if (stateInfo?.isInConnectedList == true && address !in devicesToMoveToDisconnected) {
                    Logger.w(TAG, "设备 $address 长时间未验证，检查其状态")
                    activeDeviceAddresses.add(address)
                }
            }
        }

        activeDeviceAddresses.forEach { address ->
            val stateInfo = deviceStates[address]
            if (stateInfo != null) {
                // Example: a device in the connected list that is still connecting, last seen
                // connected 70 s ago. The first rule spared it because actualConnecting was true,
                // but this check tests only actualConnected, so it is corrected now.
                if (!stateInfo.actualConnected) {
                    Logger.w(TAG, "长时间未验证的设备 $address 实际已断开，纠正状态")
                    callback.onStateCorrected(address, "connectedDevices", "disconnectedDevices")
                    correctedCount++
                } else {
                    // 更新验证时间
                    lastStateValidationTime[address] = now
                }
            }
        }

        // 清理无效的验证时间记录
        val removedDeviceAddresses = mutableListOf<String>()
        lastStateValidationTime.forEach { (address, verificationTime) ->
            if (now - verificationTime > MAX_STATE_VALIDATION_INTERVAL * 2 && !deviceStates.containsKey(address)) {
                removedDeviceAddresses.add(address)
            }
        }

        // Addresses are collected first and removed after the iteration ends.
        removedDeviceAddresses.forEach { address ->
            lastStateValidationTime.remove(address)
        }

        Logger.d(TAG, "状态验证完成 - 纠正了 $correctedCount 个连接状态错误, 检查了 $checkedCount 个设备")
        // correctedCount is the number of onStateCorrected calls; checkedCount is the size of the
        // snapshot.
        callback.onValidationCompleted(correctedCount, checkedCount)
    }

    /**
     * 手动触发状态验证
     */
    fun triggerStateValidation() {
        Logger.d(TAG, "手动触发状态验证")
        // Posted rather than run inline, so it runs on the main thread in order with scheduled
        // passes; it does not reset the periodic timer.
        handler.post {
            validationCallback?.let { callback ->
                performStateValidation(callback)
            }
        }
    }

    /**
     * 更新设备的状态验证时间
     */
    fun updateDeviceValidationTime(deviceAddress: String) {
        // Refreshing the time here keeps the device from counting as stale for another 60 s.
        lastStateValidationTime[deviceAddress] = System.currentTimeMillis()
    }

    /**
     * 获取设备的最后验证时间
     */
    fun getDeviceValidationTime(deviceAddress: String): Long? {
        return lastStateValidationTime[deviceAddress]
    }

    /**
     * 清除所有验证时间记录
     */
    fun clearAllValidationTimes() {
        lastStateValidationTime.clear()
    }

    /**
     * 获取所有验证时间记录
     */
    fun getAllValidationTimes(): Map<String, Long> {
        // Returns a copy, so later updates to the map do not show up in it.
        return lastStateValidationTime.toMap()
    }

    /**
     * 移除设备的验证时间记录
     */
    fun removeDeviceValidationTime(deviceAddress: String) {
        lastStateValidationTime.remove(deviceAddress)
    }

    /**
     * 获取验证统计信息
     */
    fun getValidationStatistics(): Map<String, Any> {
        val now = System.currentTimeMillis()
        val staleDevices = lastStateValidationTime.count { (_, validationTime) ->
            now - validationTime > MAX_STATE_VALIDATION_INTERVAL
        }

        return mapOf(
            "totalTrackedDevices" to lastStateValidationTime.size,
            "staleDevices" to staleDevices,
            "validationInterval" to STATE_VALIDATION_INTERVAL,
            "maxValidationInterval" to MAX_STATE_VALIDATION_INTERVAL
        )
    }

    /**
     * 检查设备是否长时间未被验证
     */
    fun isDeviceStale(deviceAddress: String): Boolean {
        // An address with no record counts as stale here, whereas getStaleDevices lists only
        // addresses that are tracked.
        val lastValidationTime = lastStateValidationTime[deviceAddress] ?: return true
        return System.currentTimeMillis() - lastValidationTime > MAX_STATE_VALIDATION_INTERVAL
    }

    /**
     * 获取所有长时间未验证的设备
     */
    fun getStaleDevices(): List<String> {
        val now = System.currentTimeMillis()
        return lastStateValidationTime.filter { (_, validationTime) ->
            now - validationTime > MAX_STATE_VALIDATION_INTERVAL
        }.keys.toList()
    }
}
