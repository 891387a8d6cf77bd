/*
 * After a successful OTA, reads the stored flag for whether the device at macAddress supports home
 * features. Only if it does, it queries them again. Any exception thrown by the repository lookup
 * or the query is logged and swallowed, so the caller never sees a failure from this refresh.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * OTA 升级成功后，若设备已声明支持首页功能能力(0x24)则主动刷新；
 * 若未声明支持，则跳过，由 0x1B 上报后的 EventProcessor 触发。
 */
suspend fun WiFiViewModel.refreshHomeFeaturesAfterOta(macAddress: String) {
    try {
        val repo = AiGlassesDeviceConfigRepository.getInstance()
        val supportHome = repo.getDeviceHomeFeaturesSupported(macAddress)
        if (!supportHome) {
            AppLog.i(
                TAG,
                "OTA升级成功，设备未声明首页功能能力(0x24)，跳过主动刷新（稍后将在 0x1B 上报后由 EventProcessor 自动触发）: $macAddress"
            )
            return
        }

        AppLog.i(
            TAG,
            "OTA升级成功，触发首页功能能力刷新(0x24): $macAddress"
        )
        queryHomeFeaturesAfterOta(true)
    } catch (e: Exception) {
        AppLog.e(TAG, "OTA后刷新首页功能能力失败: ${e.message}", e)
    }
}
