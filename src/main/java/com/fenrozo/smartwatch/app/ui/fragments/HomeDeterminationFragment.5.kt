package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// This file is one excerpt of the HomeDeterminationFragment class. It covers the media capture
// flow, the login info sync to the device, the connection button and the battery icon.
// Members used here but declared in other parts of the class:
//   private fun showToast2(message: String)
//   private fun updateMediaCaptureState(state: MediaCaptureUiState = MediaCaptureUiState(0, 0, 0, 0L, false, null, null))
@SuppressLint("SetTextI18n")
class HomeDeterminationFragment : BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {

    companion object

    private var currentCaptureAction: AiGlassesMediaCaptureAction? = null
    private var lastCaptureAction: AiGlassesMediaCaptureAction? = null
    private var pendingJob: Job? = null
    private var importState: FtpViewModel.ImportState? = null
    // 标记是否正在同步用户登录信息，避免重复发送
    private var isBatteryDebugVisible: Boolean = false

    // 最近一次成功同步的用户ID和设备MAC地址
    private var lastReportedValue: Long? = null
    private var lastReportedText: String? = null

    private var deviceMac: String = ""
    private val pairingManager = BluetoothPairingManager.getInstance()
    private var totalFileCount: Int = GlobalStateManager.getInstance().currentTotalFileCount
    private var baselineFileCount: Int = -1
    private var fullImportCompleted = false
    private var mediaCaptureState = MediaCaptureUiState()

    /**
     * 向设备发送媒体采集操作，并统一处理回调 + Toast。
     */
    private fun sendMediaCaptureAction(action: AiGlassesMediaCaptureAction, label: String) {
        currentCaptureAction = action
        // STOP clears local and global capture state before the command is sent. The UI therefore
        // resets at once, even if the device later reports failure.
        if (action == AiGlassesMediaCaptureAction.STOP) {
            pendingJob?.cancel()
            lastCaptureAction = null
            mediaCaptureState = MediaCaptureUiState()
            GlobalStateManager.getInstance().clearMediaCaptureStatus()
            updateMediaCaptureState()
        }
        mViewModel.aiGlassesService.setMediaCaptureActionOnce(
            action.code
        ) { success, message ->
            view?.post {
                // The callback can arrive after the fragment is detached. It is posted to the
                // view's thread and dropped once the fragment no longer has a view.
                if (!isAdded || view == null) return@post
                if (action == AiGlassesMediaCaptureAction.STOP) {
                    // This is cleared only for STOP, and whether or not the device accepted the
                    // command. Other actions stay recorded as current.
                    currentCaptureAction = null
                }
                if (!success) {
                    showToast2(
                        getString(
                            R.string.setting_media_capture_failed,
                            label,
                            message ?: getString(R.string.setting_media_capture_failed_generic)
                        )
                    )
                }
            }
        }
    }

    /**
     * 同步用户登录信息到可穿戴设备
     */
    private fun syncUserLoginInfo() {
        // 检查设备MAC地址是否已设置
        if (deviceMac.isEmpty()) {
            AppLog.d(TAG, "设备MAC地址为空，跳过发送用户登录信息")
            return
        }

        // 文件导入期间避免干扰蓝牙传输，交给当前导入链路自己管理
        if (ImportStateCoordinator.isRunning()) {
            AppLog.d(TAG, "设备正在导入文件中，跳过发送用户登录信息以免干扰蓝牙传输")
            return
        }

        // 避免重复发送
        if (isBatteryDebugVisible) {
            AppLog.d(TAG, "正在同步用户登录信息，跳过重复请求")
            return
        }

        // 设置标志位为 true，表示正在发送
        isBatteryDebugVisible = true

        // The flag is set before the coroutine starts, so a second call made while this one is
        // pending is rejected. Every exit path below, including the catch, clears it again. If any
        // path left it set, no later sync would run.
        lifecycleScope.launch {
            try {
                // 检查用户是否已登录
                if (!RoomAuthHelper.isLoggedIn()) {
                    AppLog.d(TAG, "用户未登录，跳过发送用户登录信息")
                    isBatteryDebugVisible = false
                    return@launch
                }

                // 获取用户信息
                val user = RoomAuthHelper.getCurrentUser()
                if (user == null) {
                    AppLog.w(TAG, "获取用户信息失败，跳过发送用户登录信息")
                    isBatteryDebugVisible = false
                    return@launch
                }

                // 获取用户ID
                val userId = user.userId
                if (userId.isNullOrEmpty()) {
                    AppLog.w(TAG, "用户ID为空，跳过发送用户登录信息")
                    isBatteryDebugVisible = false
                    return@launch
                }

                // 将userId转换为Long
                val userIdLong = userId.toLongOrNull()
                if (userIdLong == null) {
                    AppLog.e(TAG, "用户ID转换失败: $userId，跳过发送用户登录信息")
                    isBatteryDebugVisible = false
                    return@launch
                }

                // Skip only when both the MAC and the user ID match the last successful send.
                // Those two fields are written only on success, so a failed send is retried on the
                // next call, and a new device or user is always sent.
                if (deviceMac == lastReportedText && userIdLong == lastReportedValue) {
                    AppLog.d(TAG, "用户登录信息已于本次连接同步过，跳过重复发送: userId=$userIdLong")
                    isBatteryDebugVisible = false
                    return@launch
                }

                // 检查设备是否仍然连接
                if (!GadgetsBleManager.isDeviceConnected(deviceMac)) {
                    AppLog.d(TAG, "设备已断开连接，跳过发送用户登录信息")
                    isBatteryDebugVisible = false
                    return@launch
                }

                // 生成数据帧
                val dataFrame = SendData.getAiGlassesUserLoginInfo(userId = userIdLong)

                // 发送到设备
                mViewModel.writeData(dataFrame!!, description = "同步用户登录信息") { success: Boolean, errorMessage: String? ->
                    isBatteryDebugVisible = false
                    if (success) {
                        AppLog.d(TAG, "用户登录信息已发送到设备: userId=$userIdLong")
                        // This is recorded only after the device write succeeds. Recording it
                        // earlier would suppress the retry.
                        lastReportedValue = userIdLong
                        lastReportedText = deviceMac
                    } else {
                        AppLog.e(TAG, "发送用户登录信息到设备失败: $errorMessage")
                    }
                }

            } catch (e: Exception) {
                AppLog.e(TAG, "同步用户登录信息出错: ${e.message}", e)
                isBatteryDebugVisible = false
            }
        }
    }

    /**
     * 更新连接按钮状态
     */
    private fun updateConnectionButton() {
        // Called with no view, this returns before touching binding.
        if (!isAdded || view == null) return
        // 已连接和未连接都显示按钮，连接中时禁用
        binding.cardBtConnection.visibility = View.VISIBLE
        when {
            // Only the connecting state disables the button. The connected and disconnected states
            // both show it enabled with the connect label.
            pairingManager.isConnecting() -> {
                binding.btConnectionBtn.isEnabled = false
                binding.btConnectionBtn.text =
                    getString(R.string.connecting_txt)
            }
            else -> {
                binding.btConnectionBtn.isEnabled = true
                binding.btConnectionBtn.text = getString(R.string.connect)
            }
        }
    }

    /**
     * 更新电池图标为假的满电（目前都显示电量最多的图片）
     */
    private fun updateBatteryIcon() {
        // This always shows the fullest battery image and the charge icon, whatever the real
        // level. It also stops and hides the rectangle animation.
        binding.icBattery.setImageResource(SkinManager.img(R.mipmap.home_battery4))
        binding.icBatteryCharge.visibility = View.VISIBLE
        binding.rectangleAnimationView.stopAnimation()
        binding.rectangleAnimationView.visibility = View.GONE
    }

}
