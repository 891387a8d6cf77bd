/*
 * Unbinds the activity's current device and decides where the app goes next. run asks the view
 * model's service to unbind deviceMac and passes the callback result to handleUnbindResult. If the
 * call throws or the result is a failure, a toast is shown and the waiting dialog is hidden. On
 * success, the waiting dialog is hidden and an IO coroutine clears the system-language flag. If no
 * other connected device is left, it clears the saved MAC and skin and returns to the device
 * guide. Otherwise it makes the first remaining device current, applies that device's skin,
 * reconnects it and restarts MainActivity.
 */
package com.fenrozo.smartwatch.app.ui.activities.home

import android.content.Intent

import androidx.lifecycle.lifecycleScope

import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.SPManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// 解绑流程协程体：发起解绑 + 处理结果。
class UnbindDeviceCoroutine(
    private val activity: HomeGlassesSettingsActivity,
) {

    fun run() {
        try {
            // Every outcome in handleUnbindResult hides the waiting dialog, so run leaves the
            // dialog showing on this path.
            activity.mViewModel.aiGlassesService.unbindDevice(activity.deviceMac) { isSuccess, errorMsg ->
                handleUnbindResult(activity, isSuccess, errorMsg)
            }
        } catch (e: Exception) {
            AppLog.i(activity.TAG, "showUnbindDialog: 操作异常: ${e.message}")
            // A null exception message falls back to the localized unknown-error text.
            val errorMsg = e.message ?: activity.getString(R.string.unknown_error)
            ToastUtils.showShort(activity.getString(R.string.operation_exception_with_reason, errorMsg))
            activity.hideWaitingDialog()
        }
    }

    private fun handleUnbindResult(activity: HomeGlassesSettingsActivity, isSuccess: Boolean, errorMsg: String?) {
        try {
            if (isSuccess) {
                activity.hideWaitingDialog()

                activity.lifecycleScope.launch(Dispatchers.IO) {
                    // 先清理当前设备的系统语言标记
                    SPManager.putBoolean("ai_glasses_system_language", false)

                    // 检查是否还有其他已连接的眼镜
                    val remainingDevices = GadgetsBleManager.getConnectedDevices()
                        .filter { !it.macAddress.equals(activity.deviceMac, ignoreCase = true) }

                    // The MAC filter ignores case, so "aa:bb…" and "AA:BB…" count as the same
                    // unbound device; an empty result takes the guide branch.
                    if (remainingDevices.isEmpty()) {
                        // 没剩余设备 → 清空 MAC + 重置皮肤 + 跳回引导页
                        MySPUtils.setDeviceMac("")
                        SkinManager.reset()
                        // The pairing reset and activity starts switch to Main because this
                        // coroutine runs on IO.
                        withContext(Dispatchers.Main) {
                            BluetoothPairingManager.getInstance().resetForDeviceUnbind()
                            DeviceGuideActivity.launchClearTask(activity)
                        }
                    } else {
                        // 还剩其他眼镜：切换到第一个剩余设备
                        val nextDevice = remainingDevices[0]
                        // The first entry of the connected list wins: with two devices left, index
                        // 0 becomes both the saved MAC and the current device.
                        MySPUtils.setDeviceMac(nextDevice.macAddress)
                        GadgetsBleManager.setCurrentDevice(nextDevice.macAddress)
                        // 应用新设备的皮肤
                        val newSkinId = AiGlassesDeviceConfigRepository.getInstance().getDeviceRawSkinId(nextDevice.macAddress)
                        SkinManager.applyIfChanged(newSkinId)
                        // 触发新设备的重连
                        BleDeviceManager.manualReconnectDevice(nextDevice.macAddress)
                        withContext(Dispatchers.Main) {
                            BluetoothPairingManager.getInstance().resetForDeviceUnbind()
                            // 重新进入主页
                            val mainIntent = Intent(activity, MainActivity::class.java)
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity on the
                            // stack and drops the activities above it; this activity then
                            // finishes.
                            mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            activity.startActivity(mainIntent)
                            activity.finish()
                        }
                    }
                }
            } else {
                AppLog.i(activity.TAG, "UnbindCoroutine: 操作异常: $errorMsg")
                val errMsg = errorMsg ?: activity.getString(R.string.unknown_error)
                ToastUtils.showShort(activity.getString(R.string.operation_failed_with_reason, errMsg))
                activity.hideWaitingDialog()
            }
        } catch (e: Exception) {
            AppLog.i(activity.TAG, "UnbindCoroutine: 操作异常: ${e.message}")
            val errMsg = e.message ?: activity.getString(R.string.unknown_error)
            ToastUtils.showShort(activity.getString(R.string.operation_exception_with_reason, errMsg))
            activity.hideWaitingDialog()
        }
    }
}
