/*
 * Runs BLE scans filtered to one MAC each, holding the live ScanCallback of each MAC in
 * activeScans. A scan ends on a matching advertisement, a scanner failure or a timeout posted to
 * the main looper. Each path reports only when its finish call removes the entry, so a scan yields
 * at most one OnScanResultCallback call. Stopping, replacing and cleanup end scans through finish
 * without reporting anything.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Handler
import android.os.Looper
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import java.util.concurrent.ConcurrentHashMap

/**
 * 断连确认扫描器：按 MAC 扫描设备广播，在超时内发现广播即说明设备已断开。
 */
@SuppressLint("MissingPermission")
class DeviceDisconnectionScanner {

    /**
     * onScanTimeout arrives on the main thread; a stopped or replaced scan gets no call at all.
     */
    interface OnScanResultCallback {
        fun onDeviceFound(macAddress: String, device: BluetoothDevice)
        fun onScanError(macAddress: String, errorCode: Int)
        fun onScanTimeout(macAddress: String)
    }

    data class ScanStatistics(
        val totalScans: Int,
        val devicesFound: Int,
        val timeouts: Int,
        val errors: Int,
        val activeScans: Int
    )

    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Keys are exact strings, so one address written in two letter cases runs as two separate
     * scans.
     */
    private val activeScans = ConcurrentHashMap<String, ScanCallback>()
    private var scanResultCallback: OnScanResultCallback? = null
    /**
     * Counts every startScan call, including starts that threw.
     */
    private var totalScans = 0
    private var devicesFound = 0
    private var timeouts = 0
    private var errors = 0

    fun init() {
        HostLoggerRegistry.get().d(TAG, "断连确认扫描器已初始化")
    }

    fun setScanResultCallback(callback: OnScanResultCallback?) {
        scanResultCallback = callback
    }

    /**
     * False when there is no adapter or Bluetooth is switched off.
     */
    fun isBluetoothAvailable(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled == true

    /** Starts a scan for one MAC; a running scan for the same MAC is replaced. */
    fun startScan(macAddress: String, timeoutMs: Long) {
        // The old scan ends without any callback, and its pending timeout later finds a different
        // callback, so it does nothing.
        stopScan(macAddress)
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult) {
                if (result.device.address.equals(macAddress, ignoreCase = true) && finish(macAddress)) {
                    devicesFound++
                    scanResultCallback?.onDeviceFound(macAddress, result.device)
                }
            }

            override fun onScanFailed(errorCode: Int) {
                if (finish(macAddress)) {
                    errors++
                    scanResultCallback?.onScanError(macAddress, errorCode)
                }
            }
        }
        activeScans[macAddress] = callback
        totalScans++
        try {
            val filter = ScanFilter.Builder().setDeviceAddress(macAddress).build()
            val settings = ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
            BluetoothLeScannerCompat.getScanner().startScan(listOf(filter), settings, callback)
            mainHandler.postDelayed({
                // The identity check stops an old timer from ending a newer scan. If A is started
                // at 0 ms and again at 2000 ms, both with 5000 ms, the first timer fires at 5000
                // ms and finds another callback, so only the second timer ends the scan, at 7000
                // ms.
                if (activeScans[macAddress] === callback && finish(macAddress)) {
                    timeouts++
                    scanResultCallback?.onScanTimeout(macAddress)
                }
            }, timeoutMs)
        } catch (e: Exception) {
            HostLoggerRegistry.get().e(TAG, "扫描启动失败: $macAddress ${e.message}")
            // A start that throws is reported as error code -1, and finish also removes the entry
            // added above.
            if (finish(macAddress)) {
                errors++
                scanResultCallback?.onScanError(macAddress, -1)
            }
        }
    }

    /** Stops the scan of one MAC; false when none was running. */
    private fun finish(macAddress: String): Boolean {
        // ConcurrentHashMap.remove is atomic, so among racing outcomes only one gets true and
        // reports.
        val callback = activeScans.remove(macAddress) ?: return false
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(callback)
        } catch (e: Exception) {
            HostLoggerRegistry.get().w(TAG, "停止扫描失败: $macAddress ${e.message}")
        }
        return true
    }

    fun stopScan(macAddress: String) {
        finish(macAddress)
    }

    fun forceStopScan(macAddress: String) {
        finish(macAddress)
    }

    fun isScanning(macAddress: String): Boolean = activeScans.containsKey(macAddress)

    fun isScanning(): Boolean = activeScans.isNotEmpty()

    fun getScanStatistics(): ScanStatistics? =
        ScanStatistics(totalScans, devicesFound, timeouts, errors, activeScans.size)

    fun cleanup() {
        // The keys are copied first because finish removes entries from the map being walked.
        activeScans.keys.toList().forEach { finish(it) }
        // Pending timeouts are dropped as well, so none fires after cleanup.
        mainHandler.removeCallbacksAndMessages(null)
        scanResultCallback = null
    }

    companion object {
        private const val TAG = "DeviceDisconnectionScanner"
    }
}
