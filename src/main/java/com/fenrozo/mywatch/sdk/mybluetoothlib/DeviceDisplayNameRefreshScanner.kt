/*
 * Runs one-shot BLE scans through the Nordic scanner compat library and exposes them as suspend
 * functions that resume with an advertised name or null. scanByMac filters on one address and
 * stops at the first matching result. scanAiGlassesFallback scans without a filter, keeps the
 * highest-RSSI candidate whose parsed device type matches and whose name differs from the current
 * one, and returns it when the 10-second window ends. In both functions a local finish is the
 * single exit: it cancels the main-thread timeout, stops the scan and resumes the coroutine, and
 * the timeout, scan failure, start exception and cancellation all go through it.
 */
package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import com.fenrozo.gadgets.log.api.HostLoggerRegistry
import kotlinx.coroutines.suspendCancellableCoroutine
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat
import no.nordicsemi.android.support.v18.scanner.ScanCallback
import no.nordicsemi.android.support.v18.scanner.ScanFilter
import no.nordicsemi.android.support.v18.scanner.ScanResult
import no.nordicsemi.android.support.v18.scanner.ScanSettings
import kotlin.coroutines.resume

/**
 * 设备展示名刷新专用扫描器：按 MAC 或按设备类型兜底扫描广播最新名称。
 */
@SuppressLint("MissingPermission")
object DeviceDisplayNameRefreshScanner {

    private const val TAG = "DeviceDisplayNameRefresh"

    /** 单次扫描的总超时（毫秒） */
    private const val SCAN_TIMEOUT_MS = 10_000L

    /**
     * Compared with deviceType from GadgetsBleManager.parseDeviceRecordInfo, and the fallback scan
     * ignores results of any other type.
     */
    private const val AI_GLASSES_DEVICE_TYPE = 1

    /**
     * 按 MAC 精确扫描，命中后返回广播名（无广播名时返回 null）。
     * 超时或失败返回 null。
     *
     * @param macAddress 目标设备 MAC 地址
     * @return 广播名，或 null
     */
    suspend fun scanByMac(macAddress: String): String? =
        suspendCancellableCoroutine { cont ->
            val scanner = BluetoothLeScannerCompat.getScanner()
            // The filter narrows what the scanner delivers, but the callbacks still recheck the
            // address case-insensitively before accepting a result.
            val filter = ScanFilter.Builder()
                .setDeviceAddress(macAddress)
                .build()
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()
            // The timeout runs on the main looper, and finish clears every message on this private
            // handler, which removes the pending timeout.
            val mainHandler = Handler(Looper.getMainLooper())
            var callback: ScanCallback? = null
            // Set by the first finish call, so later calls from the timeout, a late callback or
            // cancellation do nothing and resume runs at most once.
            var finished = false

            fun finish(name: String?) {
                if (finished) return
                finished = true
                mainHandler.removeCallbacksAndMessages(null)
                // stopScan errors are swallowed so the coroutine is still resumed, and clearing
                // callback afterwards stops a second stopScan.
                callback?.let {
                    try { scanner.stopScan(it) } catch (_: Exception) {}
                }
                callback = null
                // Skips resuming a coroutine that is no longer active, for example when
                // cancellation is what called finish.
                if (cont.isActive) cont.resume(name)
            }

            callback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    if (result.device.address.equals(macAddress, ignoreCase = true)) {
                        val name = BleDisplayNameResolver.extractAdvertisedName(result)
                        HostLoggerRegistry.get().i(TAG, "MAC扫描命中: $macAddress, name=$name")
                        finish(name)
                    }
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>) {
                    // Only the first matching entry in a batch is used, and later entries for the
                    // same MAC in that batch are ignored.
                    val hit = results.firstOrNull {
                        it.device.address.equals(macAddress, ignoreCase = true)
                    }
                    if (hit != null) {
                        finish(BleDisplayNameResolver.extractAdvertisedName(hit))
                    }
                }

                override fun onScanFailed(errorCode: Int) {
                    HostLoggerRegistry.get().w(TAG, "MAC扫描失败: $macAddress, error=$errorCode")
                    finish(null)
                }
            }

            // Cancelling the caller goes through finish with null, which stops the scan and
            // removes the timeout.
            cont.invokeOnCancellation { finish(null) }

            try {
                scanner.startScan(listOf(filter), settings, callback!!)
                // The timeout is posted only after startScan returns, and if startScan throws, the
                // catch resumes with null and no timer is posted.
                mainHandler.postDelayed({ finish(null) }, SCAN_TIMEOUT_MS)
            } catch (e: Exception) {
                HostLoggerRegistry.get().e(TAG, "MAC扫描启动失败: ${e.message}")
                finish(null)
            }
        }

    /**
     * 按设备类型兜底扫描。
     *
     * 策略：扫描所有 AI_GLASSES 设备（由 [GadgetsBleManager.parseDeviceRecordInfo] 识别），
     * 在 [SCAN_TIMEOUT_MS] 窗口内累积候选广播名，返回信号最强（RSSI 最高）且有广播名、
     * 与 [currentName] 不同的那个。
     *
     * @param currentName 当前已显示的名称，扫描到相同名称时忽略
     * @return 新名称或 null
     */
    suspend fun scanAiGlassesFallback(currentName: String?): String? =
        suspendCancellableCoroutine { cont ->
            val scanner = BluetoothLeScannerCompat.getScanner()
            // With a 300 ms report delay, results can arrive as batches through
            // onBatchScanResults, and each entry goes through considerResult.
            val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(300) // 0.3s 攒一批再回调
                .build()
            val mainHandler = Handler(Looper.getMainLooper())
            var callback: ScanCallback? = null
            var finished = false

            // 累积最佳候选（RSSI 最高）
            var bestName: String? = null
            // Int.MIN_VALUE lets the first accepted result win, and the strict comparison keeps
            // the earlier name on a tie. Example: names seen at -70, then -55, then -55 leave the
            // second name, at -55.
            var bestRssi = Int.MIN_VALUE

            fun finish(name: String?) {
                if (finished) return
                finished = true
                mainHandler.removeCallbacksAndMessages(null)
                callback?.let {
                    try { scanner.stopScan(it) } catch (_: Exception) {}
                }
                callback = null
                if (cont.isActive) cont.resume(name)
            }

            /** 处理单条扫描结果，通过类型校验 + 名称校验后更新 best */
            fun considerResult(result: ScanResult) {
                // Results the parser returns null for are dropped before any name is extracted.
                val info = GadgetsBleManager.parseDeviceRecordInfo(result) ?: return
                if (info.deviceType != AI_GLASSES_DEVICE_TYPE) return

                val name = BleDisplayNameResolver.extractAdvertisedName(result)
                if (name == null) return
                // This is case-sensitive equality, so a name that differs only in case counts as
                // new.
                if (name == currentName) return

                val rssi = result.rssi
                if (rssi > bestRssi) {
                    bestRssi = rssi
                    bestName = name
                }
            }

            callback = object : ScanCallback() {
                override fun onScanResult(callbackType: Int, result: ScanResult) {
                    considerResult(result)
                }

                override fun onBatchScanResults(results: MutableList<ScanResult>) {
                    for (r in results) {
                        considerResult(r)
                    }
                }

                override fun onScanFailed(errorCode: Int) {
                    HostLoggerRegistry.get().w(TAG, "AI眼镜兜底扫描失败: error=$errorCode")
                    // A scan failure still returns any candidate gathered before it, while the
                    // start-exception path below returns null.
                    finish(bestName)
                }
            }

            // Cancellation resumes with null even if a candidate was found, while the timeout and
            // failure paths return bestName.
            cont.invokeOnCancellation { finish(null) }

            try {
                // 不带 ScanFilter：按 deviceType 逐条判定
                scanner.startScan(emptyList(), settings, callback!!)
                // The name is chosen only when the window closes, not on the first hit, so the
                // strongest signal seen over the whole 10 seconds wins.
                mainHandler.postDelayed({
                    if (bestName != null) {
                        HostLoggerRegistry.get().i(
                            TAG,
                            "AI眼镜兜底扫描命中: $bestName (rssi=$bestRssi)"
                        )
                    } else {
                        HostLoggerRegistry.get().w(
                            TAG,
                            "AI眼镜兜底扫描未找到新名称, current=$currentName"
                        )
                    }
                    finish(bestName)
                }, SCAN_TIMEOUT_MS)
            } catch (e: Exception) {
                HostLoggerRegistry.get().e(TAG, "AI眼镜兜底扫描启动失败: ${e.message}")
                finish(null)
            }
        }
}
