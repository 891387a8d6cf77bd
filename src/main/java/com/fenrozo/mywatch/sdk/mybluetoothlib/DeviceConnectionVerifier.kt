/*
 * Confirms whether a BLE device at a given address is really connected by running one coroutine
 * per address on an IO scope. startVerification waits and asks BleDeviceManager for the connection
 * state. If the device reports connected, the code triggers a scan-and-connect, waits, rechecks,
 * and then runs a timed final check. Every run that is not cancelled ends in
 * handleVerificationResult, which frees the address and reports through the two registered
 * callbacks.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

class DeviceConnectionVerifier {
    companion object {
        private const val TAG = "DeviceConnectionVerifier"
        /**
         * For a connected device the timing is 2000 ms here, 15000 ms of scan wait and 1000 ms in
         * the command check, about 18 s in total; a device reported disconnected gets its result
         * after about 2 s.
         */
        private const val VERIFICATION_DELAY = 2000L 
        private const val SCAN_TIMEOUT = 15000L 
    }

    /**
     * Addresses with a run in progress; the result of add on this concurrent set is what rejects a
     * second start.
     */
    private val verifyingDevices: MutableSet<String> = ConcurrentHashMap.newKeySet()
    /**
     * Keeps each address's job so stopVerification can cancel it.
     */
    private val verificationJobs = ConcurrentHashMap<String, Job>()
    /**
     * SupervisorJob keeps one failed verification from cancelling the others or the scope.
     */
    private val verificationScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Both callbacks are invoked from the verification coroutine, so they run on an IO dispatcher
     * thread, not the caller's.
     */
    private var verificationResultCallback: ((String, Boolean) -> Unit)? = null
    private var deviceDisconnectedCallback: ((String) -> Unit)? = null

    fun setVerificationResultCallback(callback: (String, Boolean) -> Unit) {
        verificationResultCallback = callback
    }

    fun setDeviceDisconnectedCallback(callback: (String) -> Unit) {
        deviceDisconnectedCallback = callback
    }

    /**
     * 开始验证设备连接状态
     */
    fun startVerification(macAddress: String) {
        // add returns false when the address is already present, so a duplicate call only logs and
        // returns.
        if (!verifyingDevices.add(macAddress)) {
            HostLoggerRegistry.get().w(TAG, "设备 $macAddress 正在验证中，跳过重复验证")
            return
        }

        HostLoggerRegistry.get().d(TAG, "开始验证设备 $macAddress 的连接状态")

        // Stored under the address, replacing any earlier job entry for it.
        verificationJobs[macAddress] = verificationScope.launch {
            try {
                // 1. 首先检查系统连接状态
                delay(VERIFICATION_DELAY) // 等待系统更新连接状态

                val systemConnected = BleDeviceManager.isDeviceConnected(macAddress)
                HostLoggerRegistry.get().d(TAG, "设备 $macAddress 系统连接状态: $systemConnected")

                if (!systemConnected) {
                    // 系统显示未连接，直接确认断开
                    HostLoggerRegistry.get().d(TAG, "设备 $macAddress 系统显示未连接，确认断开")
                    handleVerificationResult(macAddress, false)
                    return@launch
                }

                // 2. 系统显示已连接，进行扫描验证确保稳定
                HostLoggerRegistry.get().d(TAG, "设备 $macAddress 系统显示已连接，启动扫描验证")
                startScanVerification(macAddress)

            } catch (e: CancellationException) {
                // Rethrown so that cancellation from stopVerification or cleanup ends the job
                // without being reported as a disconnect by the catch below.
                throw e
            } catch (e: Exception) {
                // Any other exception here is reported as a disconnect.
                HostLoggerRegistry.get().e(TAG, "验证设备 $macAddress 连接状态时发生异常: ${e.message}", e)
                // 异常情况下认为设备已断开
                handleVerificationResult(macAddress, false)
            }
        }
    }

    /**
     * 启动扫描验证
     */
    private suspend fun startScanVerification(macAddress: String) {
        HostLoggerRegistry.get().d(TAG, "启动扫描验证设备 $macAddress")

        // 主动扫描并连接设备
        BleDeviceManager.scanAndConnectDevice(macAddress)

        // 等待扫描超时
        delay(SCAN_TIMEOUT)

        // 扫描超时后再次检查连接状态
        val finalConnected = BleDeviceManager.isDeviceConnected(macAddress)
        HostLoggerRegistry.get().d(TAG, "扫描验证完成，设备 $macAddress 最终连接状态: $finalConnected")

        // Only a connected device goes on to the timed command check; a false here is reported at
        // once.
        if (finalConnected) {
            // 如果扫描后系统仍显示为已连接，进一步验证
            handleVerificationResult(macAddress, verifyConnectionByCommand(macAddress))
        } else {
            handleVerificationResult(macAddress, false)
        }
    }

    /**
     * 在超时限制内延迟后再次检查设备连接状态
     */
    private suspend fun verifyConnectionByCommand(macAddress: String): Boolean {
        return try {
            HostLoggerRegistry.get().d(TAG, "通过命令验证设备 $macAddress 连接状态")

            // After a 1000 ms wait inside a 5000 ms limit, the result is the connection state read
            // at that moment.
            withTimeout(5000) {
                delay(1000) // 等待一段时间后再检查

                // 如果能在超时时间内执行成功，以此时的连接状态为准
                BleDeviceManager.isDeviceConnected(macAddress) // 再次验证
            }
        } catch (e: TimeoutCancellationException) {
            // TimeoutCancellationException is a subclass of CancellationException, so this catch
            // must come first to turn a timeout into false rather than rethrow it.
            HostLoggerRegistry.get().w(TAG, "设备 $macAddress 命令验证超时，可能已断开")
            false
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "设备 $macAddress 命令验证失败: ${e.message}")
            false
        }
    }

    /**
     * 处理验证结果
     */
    private fun handleVerificationResult(macAddress: String, isConnected: Boolean) {
        HostLoggerRegistry.get().d(TAG, "设备 $macAddress 验证结果: ${if (isConnected) "已连接" else "已断开"}")

        // The address is freed before the callbacks run, so a callback may start verification of
        // the same address again.
        verifyingDevices.remove(macAddress)

        // 通知验证结果
        verificationResultCallback?.invoke(macAddress, isConnected)

        // 如果设备确实断开，通知断开事件
        if (!isConnected) {
            // Runs only for a false result and after the result callback, so a disconnect reaches
            // both callbacks.
            deviceDisconnectedCallback?.invoke(macAddress)
        }
    }

    /**
     * 停止验证
     */
    fun stopVerification(macAddress: String) {
        // This removes the address from the set and cancels its running job, so startVerification
        // accepts it again at once.
        verificationJobs.remove(macAddress)?.cancel()
        // remove returns true only if the address was still in progress, so the log appears only
        // in that case.
        if (verifyingDevices.remove(macAddress)) {
            HostLoggerRegistry.get().d(TAG, "已停止验证设备 $macAddress")
        }
    }

    /**
     * 停止所有验证
     */
    fun stopAllVerifications() {
        HostLoggerRegistry.get().d(TAG, "停止所有设备验证")
        // Only the address set is cleared; running jobs are not cancelled and still call
        // handleVerificationResult when they finish.
        verifyingDevices.clear()
    }

    /**
     * 清理资源
     */
    fun cleanup() {
        // Cancelling the scope's context cancels its SupervisorJob and every verification job
        // launched in it; those coroutines rethrow the cancellation and report nothing.
        HostLoggerRegistry.get().d(TAG, "开始清理设备连接验证器资源")

        // 取消所有协程
        verificationScope.coroutineContext.cancel()

        // 清理数据
        verifyingDevices.clear()

        // 清理回调
        verificationResultCallback = null
        deviceDisconnectedCallback = null

        HostLoggerRegistry.get().d(TAG, "设备连接验证器资源清理完成")
    }

    /**
     * 获取正在验证的设备列表
     */
    fun getVerifyingDevices(): List<String> {
        // Returns a snapshot copy, so later changes to the set do not change the list.
        return verifyingDevices.toList()
    }

    /**
     * 检查设备是否正在验证中
     */
    fun isVerifying(macAddress: String): Boolean {
        return verifyingDevices.contains(macAddress)
    }
}
