/*
 * Resolves a BLE MAC to its classic BR MAC by trying the Room device record first, then the
 * BluetoothManager cache, and otherwise giving null. Every path, including exceptions, calls
 * onResult exactly once and on the main dispatcher.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.mywatch.sdk.mybluetoothlib.room.BluetoothLibDatabase
import com.fenrozo.mywatch.sdk.mybluetoothlib.room.repository.DeviceInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 从 Room 查 BLE MAC 对应的经典蓝牙 MAC，结果在主线程回调 [onResult]。
 */
internal suspend fun lookupBrMacAddress(
    bleMacAddress: String,
    vm: HomeDeterminationViewModel,
    onResult: (String?) -> Unit
) {
    val TAG = vm.TAG
    try {
        // An empty MAC returns before the database is touched.
        if (bleMacAddress.isEmpty()) {
            AppLog.e(TAG, "BLE MAC地址为空，无法获取BR地址")
            withContext(Dispatchers.Main) {
                onResult(null)
            }
            return
        }
        val database = BluetoothLibDatabase.getInstance(vm.myApplication)
        val deviceInfoRepository = DeviceInfoRepository.getInstance(database.deviceInfoDao())
        val deviceInfo = deviceInfoRepository.getDeviceInfoByMac(bleMacAddress)
        // A stored BR address that is blank after trimming counts as missing, so a value of "  "
        // falls through to the cache check.
        val brFromRoom = deviceInfo?.brMacAddress?.trim()?.takeIf { it.isNotEmpty() }
        if (brFromRoom != null) {
            AppLog.d(TAG, "通过BLE MAC($bleMacAddress)获取BR地址: $brFromRoom")
            withContext(Dispatchers.Main) {
                onResult(brFromRoom)
            }
            return
        }
        // Room 无 BR 地址时，仅当 BluetoothManager 当前设备为同一 BLE MAC 才使用其缓存的 BR 地址。
        val bm = BluetoothManager.getInstance()
        val currentMac = bm.currentDeviceMacAddress
        val cachedBr = when {
            currentMac.isNullOrEmpty() -> null
            // The comparison ignores case, so a current device "AA:BB" matches a requested
            // "aa:bb". A different current device yields null, so another device's cached BR
            // address is never returned.
            !currentMac.equals(bleMacAddress, ignoreCase = true) -> null
            else -> bm.getCurrentDeviceBrMacAddress()?.trim()?.takeIf { it.isNotEmpty() }
        }
        if (cachedBr != null) {
            AppLog.d(TAG, "Room 无 BR 地址，使用 BluetoothManager 缓存: $cachedBr (BLE=$bleMacAddress)")
            withContext(Dispatchers.Main) {
                onResult(cachedBr)
            }
            return
        }
        AppLog.d(TAG, "未找到BLE MAC($bleMacAddress)对应的BR地址")
        withContext(Dispatchers.Main) {
            onResult(null)
        }
    } catch (e: Exception) {
        // Any failure during the lookup is logged and reported as null instead of being rethrown
        // to the caller.
        AppLog.e(TAG, "获取BR地址失败: ${e.message}", e)
        withContext(Dispatchers.Main) {
            onResult(null)
        }
    }
}
