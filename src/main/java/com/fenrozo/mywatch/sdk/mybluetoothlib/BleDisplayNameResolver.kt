package com.fenrozo.mywatch.sdk.mybluetoothlib

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import no.nordicsemi.android.support.v18.scanner.ScanResult

/**
 * 蓝牙设备展示名解析。
 */
object BleDisplayNameResolver {

    /** 从 scanRecord.deviceName / device.name 取首个 trim 后非空的名称。 */
    fun extractAdvertisedName(result: ScanResult): String? =
        resolveDisplayName(
            scanRecordName = result.scanRecord?.deviceName?.trim()?.takeIf { it.isNotEmpty() },
            device = result.device,
        )

    /**
     * 对外展示名：扫描包 → [BluetoothDevice.getName] → [fallback]。
     */
    @SuppressLint("MissingPermission")
    fun resolveDisplayName(
        scanRecordName: String?,
        device: BluetoothDevice,
        fallback: String? = null,
    ): String? =
        scanRecordName?.trim()?.takeIf { it.isNotEmpty() }
            ?: device.name?.trim()?.takeIf { it.isNotEmpty() }
            ?: fallback?.trim()?.takeIf { it.isNotEmpty() }
}
