/*
 * Scans for a single known BLE address with the Nordic compat scanner and passes the matching
 * device, with its advertised name trimmed or null, to onDeviceFound, or reports a code to
 * onScanFailed. Each address in scanningDevices has its own ScanCallback in scanCallbacks, and
 * stopScan clears both. init must run first; otherwise scanAndConnectDevice skips scanning and
 * hands over the device straight from the default adapter. Every result, failure and timeout path
 * first asks shouldContinueReconnect and, when it returns false, only stops the scan. Codes passed
 * on are the scanner's errorCode, -1 for timeout, -2 for a start exception and -3 for a failed
 * direct connect.
 */
package com.fenrozo.smartwatch.bluetoothlib

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import androidx.annotation.RequiresPermission
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * 扫描管理器
 * 按需扫描 + 直接回连策略
 * 使用 Nordic BLE 库实现按需扫描
 *
 * @param onDeviceFound 设备被扫描到的回调，第二个参数是 BLE 广播中的设备名称（可能为 null）
 * @param onScanFailed 扫描失败的回调
 * @param shouldContinueReconnect 是否应该继续重连的回调，如果返回 false，则停止扫描和回连
 */
class ScanManager(
    private val onDeviceFound: (BluetoothDevice, String?) -> Unit,
    private val onScanFailed: (String, Int) -> Unit,
    private val shouldContinueReconnect: (String) -> Boolean = { true }
) {
    companion object {
        private const val TAG = "ScanManager"
        /**
         * A scan that still holds its address and callback 10000 ms after starting is stopped and
         * reported with code -1.
         */
        private const val SCAN_TIMEOUT = 10000L // 10秒扫描超时
    }

    // 正在扫描的设备地址
    private val scanningDevices = mutableSetOf<String>()

    // 扫描回调映射（用于停止扫描）
    private val scanCallbacks = mutableMapOf<String, ScanCallback>()

    // Nordic 扫描器实例
    private var nordicScanner: BluetoothLeScannerCompat? = null

    /**
     * 初始化扫描器
     */
    fun init() {
        // Until this runs, or after cleanup, nordicScanner is null and scanAndConnectDevice falls
        // back to directConnectDevice.
        nordicScanner = BluetoothLeScannerCompat.getScanner()
        Logger.d(TAG, "Nordic 扫描器初始化完成")
    }

    /**
     * 扫描并连接指定设备
     */
    @SuppressLint("MissingPermission")
    fun scanAndConnectDevice(deviceAddress: String) {
        // A repeated call for an address that is already marked is dropped, so one address keeps a
        // single stored callback.
        if (isScanning(deviceAddress)) {
            Logger.w(TAG, "设备 $deviceAddress 正在扫描中，跳过重复扫描")
            return
        }

        Logger.d(TAG, "开始使用 Nordic 扫描库扫描设备: $deviceAddress")
        // The mark is set before the null check, and the removal below keeps the direct-connect
        // path from leaving the address stuck as scanning.
        scanningDevices.add(deviceAddress)

        if (nordicScanner == null) {
            Logger.e(TAG, "Nordic 扫描器未初始化，尝试直接回连")
            scanningDevices.remove(deviceAddress)
            directConnectDevice(deviceAddress)
            return
        }

        // 创建扫描过滤器（只扫描特定设备）
        val filter = ScanFilter.Builder()
            .setDeviceAddress(deviceAddress)
            .build()

        // 创建扫描设置
        val settings = ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY) // 低延迟模式，快速扫描
            .setReportDelay(500L) // 报告延迟
            .build()

        // 创建扫描回调
        val callback = object : ScanCallback() {
            // With a 500 ms report delay, matches arrive here in batches, and the address check
            // repeats the filter per result.
            override fun onBatchScanResults(results: MutableList<ScanResult>) {
                super.onBatchScanResults(results)
                results.forEach { result ->
                    val device = result.device
                    if (device.address == deviceAddress) {
                        // 检查是否应该继续重连
                        if (!shouldContinueReconnect(deviceAddress)) {
                            Logger.d(
                                TAG,
                                "设备 $deviceAddress 已连接或正在连接，忽略批量扫描结果"
                            )
                            stopScan(deviceAddress)
                            return@forEach
                        }

                        // Trimming and takeIf turn a blank advertised name such as "  " into null,
                        // so callers get a real name or null.
                        val deviceName =
                            result.scanRecord?.deviceName?.trim()?.takeIf { it.isNotEmpty() }
                        Logger.d(
                            TAG,
                            "Nordic 批量扫描到设备: $deviceAddress，停止扫描并连接, name=$deviceName"
                        )
                        // The scan is stopped before onDeviceFound, so the address is no longer
                        // marked when the callback runs and a new scanAndConnectDevice from inside
                        // it is not skipped.
                        stopScan(deviceAddress)
                        onDeviceFound(device, deviceName)
                    }
                }
            }

            // Single results take the same path as batched ones: check the address, ask
            // shouldContinueReconnect, stop, then report.
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                super.onScanResult(callbackType, result)
                val device = result.device
                if (device.address == deviceAddress) {
                    // 检查是否应该继续重连
                    if (!shouldContinueReconnect(deviceAddress)) {
                        Logger.d(
                            TAG,
                            "设备 $deviceAddress 已连接或正在连接，忽略扫描结果"
                        )
                        stopScan(deviceAddress)
                        return
                    }

                    val deviceName =
                        result.scanRecord?.deviceName?.trim()?.takeIf { it.isNotEmpty() }
                    Logger.d(
                        TAG,
                        "Nordic 扫描到设备: $deviceAddress，停止扫描并连接, name=$deviceName"
                    )
                    stopScan(deviceAddress)
                    onDeviceFound(device, deviceName)
                }
            }

            // Scanner errors are passed on with the scanner's own code once the scan is stopped,
            // unless reconnecting is no longer wanted.
            override fun onScanFailed(errorCode: Int) {
                super.onScanFailed(errorCode)
                // 检查是否应该继续重连
                if (!shouldContinueReconnect(deviceAddress)) {
                    Logger.d(TAG, "设备 $deviceAddress 已连接或正在连接，忽略扫描失败")
                    stopScan(deviceAddress)
                    return
                }

                Logger.e(TAG, "Nordic 扫描失败，错误码: $errorCode，尝试直接回连")
                stopScan(deviceAddress)
                onScanFailed(deviceAddress, errorCode)
            }
        }

        // The callback is stored before startScan, so the catch below can still stop it through
        // stopScan if starting throws.
        scanCallbacks[deviceAddress] = callback

        try {
            // 启动扫描
            nordicScanner?.startScan(listOf(filter), settings, callback)

            // 设置超时定时器
            Handler(Looper.getMainLooper()).postDelayed({
                // This timer is never cancelled. It acts only if the address is still marked and
                // this scan's callback is still the stored one, which is not the case after a
                // result, a failure, stopScan or a newer scan of the same address.
                if (scanningDevices.contains(deviceAddress) && scanCallbacks[deviceAddress] === callback) {
                    // 检查是否应该继续重连
                    if (!shouldContinueReconnect(deviceAddress)) {
                        Logger.d(TAG, "设备 $deviceAddress 已连接或正在连接，取消过期扫描超时")
                        stopScan(deviceAddress)
                        return@postDelayed
                    }

                    Logger.w(TAG, "Nordic 扫描超时，未找到设备: $deviceAddress，尝试直接回连")
                    stopScan(deviceAddress)
                    onScanFailed(deviceAddress, -1)
                }
            }, SCAN_TIMEOUT)

        } catch (e: Exception) {
            Logger.e(TAG, "启动 Nordic 扫描失败: ${e.message}，尝试直接回连")
            stopScan(deviceAddress)
            // -2 separates an exception thrown while starting from scanner error codes and the -1
            // timeout.
            onScanFailed(deviceAddress, -2)
        }
    }

    /**
     * 停止所有扫描
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun stopAllScans() {
        Logger.d(TAG, "停止所有 Nordic 扫描")
        // The set is copied first because stopScan removes entries from scanningDevices during the
        // loop.
        scanningDevices.toList().forEach {
            stopScan(it)
        }
    }

    /**
     * 停止扫描指定设备
     */
    @RequiresPermission(Manifest.permission.BLUETOOTH_SCAN)
    fun stopScan(deviceAddress: String) {
        // An unmarked address makes this a no-op, so the repeated calls from results, timeout and
        // failure paths do nothing after the first.
        if (scanningDevices.contains(deviceAddress)) {
            try {
                val callback = scanCallbacks[deviceAddress]
                if (callback != null) {
                    // 停止 Nordic 扫描
                    nordicScanner?.stopScan(callback)
                    scanCallbacks.remove(deviceAddress)
                    Logger.d(TAG, "已停止扫描设备: $deviceAddress")
                }
            } catch (e: Exception) {
                Logger.e(TAG, "停止 Nordic 扫描失败: ${e.message}")
            } finally {
                // The finally block unmarks the address even when stopping throws, so isScanning
                // turns false and a later scan can start.
                scanningDevices.remove(deviceAddress)
            }
        }
    }

    /**
     * 直接回连设备（用于 Nordic 扫描器未初始化时）
     */
    @SuppressLint("MissingPermission")
    private fun directConnectDevice(deviceAddress: String) {
        try {
            // A malformed address makes getRemoteDevice throw, and that lands in the catch with
            // code -3.
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceAddress)
            Logger.d(TAG, "尝试直接连接设备: $deviceAddress")
            // No advertisement was read on this path, so the name is always null.
            onDeviceFound(device, null)
        } catch (e: Exception) {
            Logger.e(TAG, "直接连接设备失败: ${e.message}")
            onScanFailed(deviceAddress, -3)
        }
    }

    /**
     * 检查是否正在扫描
     */
    fun isScanning(deviceAddress: String): Boolean = scanningDevices.contains(deviceAddress)

    /**
     * 获取正在扫描的设备列表
     */
    fun getScanningDevices(): List<String> = scanningDevices.toList()

    /**
     * 清理资源
     */
    @SuppressLint("MissingPermission")
    fun cleanup() {
        stopAllScans()
        // Clearing the scanner sends later scanAndConnectDevice calls to direct connect until init
        // runs again.
        nordicScanner = null
        Logger.d(TAG, "扫描管理器清理完成")
    }
}
