/*
 * Decides whether the classic Bluetooth (BR) device at the given MAC is both paired and connected
 * by profile, then hands one Boolean to the callback on the main dispatcher. Each early exit, and
 * any exception caught along the way, reports false, so true only comes back when the device is
 * bonded, resolvable and connected.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import com.fenrozo.smartwatch.app.bluetooth.jieli.BluetoothJieLiTools
import com.fenrozo.smartwatch.app.logging.AppLog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun checkBRConnectionStatusBody(
    brMacAddress: String,
    viewModel: HomeDeterminationViewModel,
    onResult: (Boolean) -> Unit
) {
    try {
        if (brMacAddress.isEmpty()) {
            AppLog.d(viewModel.TAG, "BR MAC地址为空，显示连接按钮")
            // An empty address skips the bond lookup entirely.
            withContext(Dispatchers.Main) { onResult(false) }
            return
        }

        val isBonded = com.fenrozo.smartwatch.app.utils.BleUtils.isOnbond(brMacAddress)
        AppLog.d(viewModel.TAG, "检查BR状态: BR地址=$brMacAddress, 已配对=$isBonded")

        if (!isBonded) {
            withContext(Dispatchers.Main) { onResult(false) }
            return
        }

        val brDevice = com.fenrozo.smartwatch.app.utils.BleUtils.getBluetoothDeviceByMac(brMacAddress)
        if (brDevice != null) {
            val isBRConnected = BluetoothJieLiTools.getInstance().isConnectedByProfile(brDevice)
            AppLog.d(viewModel.TAG, "检查BR状态: BR地址=$brMacAddress, 已配对=$isBonded, 已连接=$isBRConnected")
            // isBonded is already true at this point, so the result equals isBRConnected.
            val finalIsConnected = isBonded && isBRConnected
            withContext(Dispatchers.Main) { onResult(finalIsConnected) }
        } else {
            // 无法获取设备，显示连接按钮
            AppLog.d(viewModel.TAG, "无法获取BR设备，显示连接按钮")
            withContext(Dispatchers.Main) { onResult(false) }
        }
    } catch (e: Exception) {
        // The failure is logged with its stack trace and mapped to false instead of being
        // rethrown.
        AppLog.e(viewModel.TAG, "检查BR连接状态失败: ${e.message}", e)
        // 发生异常时，显示连接按钮
        withContext(Dispatchers.Main) { onResult(false) }
    }
}
