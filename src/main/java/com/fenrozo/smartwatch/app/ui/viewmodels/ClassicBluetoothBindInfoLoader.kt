/*
 * Looks up the classic Bluetooth MAC address stored for a BLE MAC and passes it to onResult on the
 * main dispatcher. An empty input, a missing record or any exception during the lookup each end
 * with onResult(null), so callers get null rather than an error.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.repository.ClassicBluetoothBindInfoRepository
import com.fenrozo.smartwatch.app.logging.AppLog

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun HomeDeterminationViewModel.getClassicBluetoothBindInfo(
    bleMacAddress: String,
    onResult: (String?) -> Unit
) {
    try {
        if (bleMacAddress.isEmpty()) {
            AppLog.e(TAG, "BLE MAC地址为空，无法获取绑定信息")
            withContext(Dispatchers.Main) {
                onResult(null)
            }
            return
        }

        // The repository query runs on the caller's dispatcher. Only the onResult calls switch to
        // Main.
        val bindInfo = ClassicBluetoothBindInfoRepository.getInstance()
            .getByMacAddress(bleMacAddress)

        if (bindInfo != null) {
            AppLog.d(TAG, "通过BLE MAC($bleMacAddress)获取绑定信息: ${bindInfo.macAddress}")
            withContext(Dispatchers.Main) {
                onResult(bindInfo.macAddress)
            }
        } else {
            AppLog.d(TAG, "未找到BLE MAC($bleMacAddress)对应的绑定信息")
            withContext(Dispatchers.Main) {
                onResult(null)
            }
        }
    } catch (e: Exception) {
        AppLog.e(TAG, "获取绑定信息失败: ${e.message}", e)
        withContext(Dispatchers.Main) {
            onResult(null)
        }
    }
}
