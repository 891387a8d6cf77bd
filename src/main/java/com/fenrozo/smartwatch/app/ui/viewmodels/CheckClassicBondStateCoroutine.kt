/*
 * Checks whether a classic Bluetooth address is bonded and delivers the answer on the main
 * dispatcher. An empty address and any thrown exception both yield false.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.utils.BleUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 检查经典蓝牙配对状态
 * 使用BleUtils.isOnbond()方法检查设备是否已配对
 */
class CheckClassicBondStateCoroutine(
    private val brMacAddress: String,
    private val model: HomeDeterminationViewModel,
    private val onResult: (Boolean) -> Unit
) {
    suspend operator fun invoke() {
        try {
            // An empty address skips the bond lookup and reports false.
            if (brMacAddress.isNotEmpty()) {
                // 使用BleUtils.isOnbond()方法检查配对状态
                val isBonded = BleUtils.isOnbond(brMacAddress)
                AppLog.d(model.TAG, "检查配对状态: BR地址=$brMacAddress, 已配对=$isBonded")
                
                // Results always go through Dispatchers.Main, so the callback may touch UI state.
                withContext(Dispatchers.Main) {
                    onResult(isBonded)
                }
            } else {
                AppLog.d(model.TAG, "BR MAC地址为空，显示连接按钮")
                withContext(Dispatchers.Main) {
                    onResult(false)
                }
            }
        } catch (e: Exception) {
            // A failed lookup is reported as false, indistinguishable from an unbonded device.
            AppLog.e(model.TAG, "检查配对状态失败: ${e.message}", e)
            withContext(Dispatchers.Main) {
                onResult(false)
            }
        }
    }
}
