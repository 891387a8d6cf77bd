/*
 * The app-wide BLE scanner. Callers set a ScanCallback, then startScan runs an unfiltered
 * low-latency scan through the Nordic compat scanner, and stopScan ends it. The callback of the
 * running scan is kept apart from the listener, so replacing the listener does not lose the handle
 * needed to stop the current scan.
 */
package com.fenrozo.smartwatch.app.bluetooth

import android.annotation.SuppressLint
import com.fenrozo.smartwatch.app.logging.AppLog
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanSettings

/**
 * BLE 扫描（Nordic 扫描库）：结果交给 [setOnScanListener] 设置的回调，过滤由调用方完成。
 */
@SuppressLint("MissingPermission")
object BluetoothScanHelper {
    private const val TAG = "BluetoothScanHelper"

    private var listener: ScanCallback? = null
    private var activeScanCallback: ScanCallback? = null

    fun setOnScanListener(callback: ScanCallback?) {
        listener = callback
    }

    /** Starts a low-latency scan for the current listener; a running scan is stopped first. */
    fun startScan() {
        // Stopping first keeps at most one scan from this helper running at a time.
        stopScan()
        // With no listener set, no scan starts; any earlier scan has already been stopped.
        val callback = listener ?: return
        try {
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(0)
                .build()
            // Null filters pass every advertisement to the callback. A report delay of 0 delivers
            // each result at once rather than in batches.
            BluetoothLeScannerCompat.getScanner().startScan(null, settings, callback)
            // Recorded only after startScan returns without throwing, so stopScan is never called
            // for a scan that failed to start.
            activeScanCallback = callback
        } catch (e: Exception) {
            AppLog.e(TAG, "startScan failed: ${e.message}", e)
        }
    }

    fun stopScan() {
        // With no active scan, stopScan does nothing.
        val callback = activeScanCallback ?: return
        // Cleared before the stop call, so even if it throws the helper is left idle.
        activeScanCallback = null
        try {
            BluetoothLeScannerCompat.getScanner().stopScan(callback)
        } catch (e: Exception) {
            AppLog.w(TAG, "stopScan failed: ${e.message}")
        }
    }
}
