package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.PermissionHelper
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 首页 Fragment
 */
@SuppressLint("SetTextI18n")
class HomeDeterminationFragment : BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {

    /** 媒体捕获状态超时检测 Job */
    private var mediaCaptureTimeoutJob: Job? = null

    /** BR 链路重检 Job */
    private var brRecheckJob: Job? = null

    private var cachedText: String = ""

    internal enum class BrCheckResult {
        CONNECTED,
        DISCONNECTED,
        NO_ADDRESS,
        WAITING_ADDRESS
    }

    companion object

    /**
     * 检查直播前置条件
     */
    private fun onLiveVideoClicked() {
        val deviceMac = MySPUtils.getDeviceMac()
        if (deviceMac.isNullOrEmpty() || !BluetoothManager.instance.isDeviceConnected(deviceMac)) {
            AppToast.normal(getString(R.string.unconnected))
            return
        }
        if (AiVoiceManager.isVoiceSessionActive()) {
            AppToast.normal(getString(R.string.live_video_conflict_ai_voice))
            return
        }
        val state = GlobalStateManager.instance.mediaCaptureStatusLiveData.value
        if (state != null && state.isActive) {
            val action = AiGlassesMediaCaptureAction.fromCaptureCode(state.action)
            // A stale state is cleared and the remaining checks still run, so it never blocks
            // going live.
            if (System.currentTimeMillis() - state.lastUpdateMs > 15000L) {
                // 状态超过 15 秒未更新，视为过期并清除
                GlobalStateManager.instance.clearMediaCaptureStatus()
            } else if (action != AiGlassesMediaCaptureAction.LIVE_VIDEO) {
                when (action) {
                    AiGlassesMediaCaptureAction.AUDIO_RECORDING ->
                        AppToast.normal(getString(R.string.live_video_conflict_audio_recording))
                    else ->
                        AppToast.normal(getString(R.string.live_video_conflict_video_recording))
                }
                return
            }
        }
        // Wi-Fi must be switched on before permissions are asked for; either failure stops here
        // and the user retries by clicking again.
        if (!WifiManagerHelper(requireContext()).isWifiEnabled()) {
            showWifiNotEnabledDialog()
            return
        }
        if (!PermissionHelper.hasWifiPermissions(requireContext())) {
            if (PermissionHelper.shouldShowWifiPermissionRationale(requireActivity())) {
                DialogHelper.showConfirmCancelDialog(
                    requireContext(),
                    getString(R.string.live_video_title),
                    PermissionHelper.getWifiPermissionRationaleText(),
                    getString(R.string.confirm),
                    getString(R.string.cancel),
                    object : DialogHelper.OnDialogActionListener {
                        override fun onCancel() {}

                        override fun onConfirm() {
                            // The permission result comes back under request code 1002.
                            PermissionHelper.requestWifiPermissions(this@HomeDeterminationFragment, 1002)
                        }
                    }
                )
            } else {
                PermissionHelper.requestWifiPermissions(this, 1002)
            }
            return
        }
        startLiveVideo()
    }

    private fun onWifiConnectionStateChanged(isConnected: Boolean?) {
        AppLog.i(TAG, "WiFi连接状态变化: $isConnected")
        updateWifiStatus(isConnected!!)
    }

    /**
     * 调度 BR 连接状态后台重检（delay 轮询，间隔逐步加大）
     */
    private fun scheduleBrConnectionUiRecheck() {
        // viewLifecycleOwner is only available while a view exists, so without a view nothing is
        // scheduled.
        if (!isAdded || view == null) return
        // Only one recheck may run at a time, so a new call replaces the pending one.
        brRecheckJob?.cancel()
        // The first query goes out at once; the loop only reads results after each delay.
        queryBrConnectionStatus()
        brRecheckJob = viewLifecycleOwner.lifecycleScope.launch {
            var elapsedMs = 0L
            var waitMs = 400L
            // Polls with doubling waits capped at 2500 ms: 400, 800, 1600, then 2500 each, so
            // checks run at about 400, 1200, 2800, 5300, 7800 ms and so on until 30000 ms have
            // passed.
            while (elapsedMs < 30000L) {
                delay(waitMs)
                elapsedMs += waitMs
                if (!isAdded || view == null) return@launch
                // Any exception, including coroutine cancellation, ends polling without a log
                // line.
                val result = try {
                    awaitBrCheckResult()
                } catch (_: Exception) {
                    return@launch
                }
                when (result) {
                    BrCheckResult.CONNECTED -> {
                        AppLog.i(TAG, "BR 重检结束：已连接，耗时约 ${elapsedMs}ms")
                        return@launch
                    }
                    BrCheckResult.DISCONNECTED -> { }
                    // While the address is still pending the query is sent again, whereas
                    // DISCONNECTED and null just wait for the next round.
                    BrCheckResult.WAITING_ADDRESS -> {
                        queryBrConnectionStatus()
                    }
                    BrCheckResult.NO_ADDRESS -> {
                        AppLog.i(TAG, "BR 重检结束：当前无 BLE 设备")
                        return@launch
                    }
                    null -> { }
                }
                waitMs = (waitMs * 2).coerceAtMost(2500L)
            }
            AppLog.i(TAG, "BR 重检结束：30000ms 内仍未连接，停止轮询")
        }
    }

    private fun showWifiNotEnabledDialog() {
        DialogHelper.showConfirmCancelDialog(
            requireContext(),
            getString(R.string.live_video_title),
            getString(R.string.live_video_phone_wifi_not_open),
            getString(R.string.go_to_settings),
            getString(R.string.cancel),
            object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {}

                override fun onConfirm() {
                    // Starting the settings screen can fail when no activity handles the intent;
                    // the failure is only logged.
                    try {
                        val intent = Intent("android.settings.WIFI_SETTINGS")
                        startActivity(intent)
                    } catch (e: Exception) {
                        AppLog.e("HomeLiveVideo", "Failed to open wifi settings", e)
                    }
                }
            }
        )
    }

    private fun provideCachedText(): String = cachedText

    /**
     * 媒体捕获状态 10 秒内未更新时提示超时并清除状态
     */
    private fun scheduleMediaCaptureTimeout(state: MediaCaptureUiState) {
        // Cancelled before the isActive check so an inactive state also drops a pending timeout.
        mediaCaptureTimeoutJob?.cancel()
        if (!state.isActive) return
        // 动作码 7 与直播不做超时检测
        if ((state.action and 0xff) == 7) return
        if (state.action == AiGlassesMediaCaptureAction.LIVE_VIDEO.code) return
        if (isVisionAuxCapture(state) &&
            GlobalStateManager.instance.mediaCaptureVisionAuxBusyLiveData.value == true
        ) return
        val lastUpdateMs = state.lastUpdateMs
        mediaCaptureTimeoutJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(10000L)
            if (!isAdded || view == null) return@launch
            val current = GlobalStateManager.instance.mediaCaptureStatusLiveData.value
            // The toast and the clear only happen if no update arrived since scheduling; any newer
            // lastUpdateMs means a newer call owns the timeout.
            if (current != null && current.isActive && current.lastUpdateMs == lastUpdateMs) {
                if ((current.action and 0xff) == 7) return@launch
                showStatusToast(getString(R.string.setting_media_capture_status_timeout))
                GlobalStateManager.instance.clearMediaCaptureStatus()
            }
        }
    }

    private fun onRefreshHomeUi() {
        refreshHomeUi()
    }

    private fun checkAdded() {
        isAdded
    }
}
