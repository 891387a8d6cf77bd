package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.view.View
import androidx.core.view.isVisible
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.HomeDeviceManagementActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGestureOperationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeListOfRecordingsActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeScanningDevicesActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantActivity
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureAdapter
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils
import com.fenrozo.smartwatch.app.utils.GuideStep
import com.fenrozo.smartwatch.app.utils.GuideStepManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull

/**
 * 首页 Fragment。
 */
@SuppressLint("SetTextI18n")
class HomeDeterminationFragment :
    BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {

    companion object

    private var guideStepManager: GuideStepManager? = null

    private lateinit var featureAdapter: HomeFeatureAdapter

    private var deviceMac: String = ""
    private var brAddress: String = ""

    private var brConnected: Boolean? = null

    private enum class BrCheckResult {
        CONNECTED,
        DISCONNECTED,
        NO_ADDRESS,
        WAITING_ADDRESS
    }

    /**
     * 等待 BR 检查完成，超时3秒后返回 null
     */
    private suspend fun awaitBrCheckResult(): BrCheckResult? {
        // A check that does not answer within 3000 ms gives null rather than a result, so callers
        // must treat null as "unknown", distinct from DISCONNECTED.
        return withTimeoutOrNull(3_000) {
            suspendCancellableCoroutine { continuation ->
                checkBrConnection { result ->
                    if (continuation.isActive) {
                        continuation.resume(result)
                    }
                }
            }
        }
    }

    private fun checkBrConnection(onResult: ((BrCheckResult) -> Unit)? = null) {
        // Without a BLE MAC there is nothing to look up, so this returns NO_ADDRESS before any
        // ViewModel query.
        if (deviceMac.isEmpty()) {
            AppLog.d(TAG, "当前BLE设备MAC地址为空，显示连接按钮")
            updateConnectionButton()
            onResult?.invoke(BrCheckResult.NO_ADDRESS)
            return
        }

        val cachedBrConnected = brConnected
        // Only a cached true short-circuits. A cached false or null still runs the full lookup, so
        // a device that connected since the last check is picked up.
        if (cachedBrConnected == true) {
            AppLog.i(TAG, "GET 0x16 已连接，隐藏连接按钮, card=GONE")
            showBtConnectedState()
            onResult?.invoke(BrCheckResult.CONNECTED)
            return
        }

        mViewModel.getBrMacAddress(deviceMac) { brMac ->
            val resolvedAddress = when {
                // A freshly returned BR MAC wins over the stored brAddress. The stored value is
                // used only when the lookup gives null or empty.
                !brMac.isNullOrEmpty() -> brMac
                brAddress.isNotEmpty() -> brAddress
                else -> null
            }

            // This is reached only when neither source has an address. The button is shown and the
            // caller gets WAITING_ADDRESS rather than a connection result.
            if (resolvedAddress == null) {
                AppLog.d(TAG, "暂无BR地址，显示连接按钮并继续等待 MAC/0x16")
                updateConnectionButton()
                onResult?.invoke(BrCheckResult.WAITING_ADDRESS)
                return@getBrMacAddress
            }

            // The resolved address replaces the stored one, so a later lookup that returns nothing
            // can fall back to it.
            brAddress = resolvedAddress
            AppLog.d(
                TAG,
                "检查BR连接状态时使用BR地址: $brAddress (fromRoomOrCache=${brMac != null})"
            )
            mViewModel.checkBRConnectionStatus(brAddress) { connected ->
                if (connected) {
                    AppLog.i(TAG, "GET 0x16 已连接，隐藏连接按钮, card=GONE")
                    showBtConnectedState()
                    onResult?.invoke(BrCheckResult.CONNECTED)
                } else {
                    updateConnectionButton()
                    onResult?.invoke(BrCheckResult.DISCONNECTED)
                }
            }
        }
    }

    private fun openDeviceManagement(view: View) {
        ActivityUtils.startActivity(HomeDeviceManagementActivity::class.java)
    }

    private fun openScanningDevices(view: View) {
        ActivityUtils.startActivity(HomeScanningDevicesActivity::class.java)
    }

    private fun openRecordingsList() {
        ActivityUtils.startActivity(HomeListOfRecordingsActivity::class.java)
    }

    private fun openGestureOperation() {
        ActivityUtils.startActivity(HomeGestureOperationActivity::class.java)
    }

    private fun openVoiceAssistant(view: View) {
        ActivityUtils.startActivity(HomeVoiceAssistantActivity::class.java)
    }

    private fun openAiGuideHome(from: String?) {
        val reqUrl = AiGuideUrlUtils.buildAiGuideHomeUrl(from)
        AiGuideWebActivity.start(
            requireContext(),
            reqUrl,
            getString(com.fenrozo.smartwatch.app.R.string.ai_guide)
        )
    }

    private fun openMakeCallUrl(url: String) {
        AiGuideWebActivity.startFullUrl(
            requireContext(),
            url,
            getString(com.fenrozo.smartwatch.app.R.string.home_func_make_call)
        )
    }

    private fun scheduleRouteNavUrl(url: String) {
        scheduleBrSync({
            AiGuideWebActivity.startFullUrl(
                requireContext(),
                url,
                getString(com.fenrozo.smartwatch.app.R.string.home_func_route_nav)
            )
        })
    }

    private fun scheduleBrUrlLoad(url: String) {
        scheduleBrSync({ applyBrUrl(url) })
    }

    private fun scheduleBrFeaturePage() {
        scheduleBrSync({ openBrFeaturePage() })
    }

    private fun onFeaturePageClick() {
        openFeaturePage()
    }

    private fun updateMediaCaptureState(state: MediaCaptureUiState = currentMediaCaptureUiState()) {
        featureAdapter.updateMediaCaptureUiState(state)
    }

    private fun onNotifyBrConnectedResult(success: Boolean, msg: String?) {
        AppLog.d(TAG, "notifyBrConnected sent: success=$success, msg=$msg")
    }

    /**
     * The connected flag is ignored. Any change just rebuilds the feature list.
     */
    private fun setBtStatus(connected: Boolean?) {
        refreshHomeFeatureList()
    }

    /**
     * The count is ignored, the same as in the Boolean overload.
     */
    private fun setBtStatus(count: Int?) {
        refreshHomeFeatureList()
    }

    private fun onVideoGuideUrlChanged(url: String?) {
        AppLog.d(TAG, "视频引导页 URL 更新: len=${url?.length ?: 0}")
        refreshFeatureEntries()
    }

    private fun onSilentSearchUrlChanged(url: String?) {
        AppLog.d(TAG, "无声搜题 URL 更新: len=${url?.length ?: 0}")
        refreshFeatureEntries()
    }

    private fun onFeatureUrlChanged(url: String?) {
        refreshFeatureEntries()
    }

    private fun onExtraFeatureUrlChanged(url: String?) {
        refreshFeatureEntries()
    }

    /**
     * 检查并显示首页引导
     * 如果用户已完成全部引导，不再显示
     */
    private fun checkAndShowHomeGuide() {
        // 检查是否已完成全部引导
        if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.ALWAYS_SHOW_HOME_GUIDE) ||
            !PreferenceHelper.homeGuideAllShown
        ) {
            // 避免重复启动引导
            if (guideStepManager != null) {
                AppLog.d(TAG, "checkAndShowGuide: 引导已在进行中，跳过重复启动")
                return
            }

            // 延迟启动引导，确保View已经正确显示和布局完成
            // 延迟500ms，确保布局完成和绘制
            view?.postDelayed({
                // 延迟后再次检查，防止在延迟期间已经开始引导
                if (!isAdded) return@postDelayed

                // This is checked again after the 500 ms delay, because another call may have
                // started a guide while this one was waiting.
                if (guideStepManager != null) {
                    AppLog.d(TAG, "checkAndShowGuide (delayed): 引导已在进行中，跳过")
                    return@postDelayed
                }

                // onGuideFinished marks the guide as shown and clears the field. Later calls then
                // skip the guide unless the ALWAYS_SHOW_HOME_GUIDE debug feature is on.
                val manager = GuideStepManager(
                    fragment = this@HomeDeterminationFragment,
                    onGuideFinished = {
                        // 引导完成
                        PreferenceHelper.homeGuideAllShown = true
                        guideStepManager = null
                    }
                )
                // The field is set before steps are added, so any overlapping call sees a guide in
                // progress.
                guideStepManager = manager

                // 添加引导步骤
                manager.apply {
                    // 第1步：语音唤醒（固定位置）
                    // 如果语音唤醒被屏蔽，则跳过第1步引导，依次顺延
                    if (binding.homeBtnQuickVoiceWake.isVisible) {
                        addStep(
                            GuideStep(
                                stepNumber = 1,
                                targetView = binding.homeBtnQuickVoiceWake,
                                tipText = getString(com.fenrozo.smartwatch.app.R.string.guide_tip1),
                                scrollView = binding.homeScrollView
                            )
                        )
                    }

                    // 第2步：功能卡片80（如果启用），依次顺延为第2步
                    if (hasFeatureCard(80)) {
                        // Both the target view and isEnabled are re-evaluated when the step is
                        // shown, so a card 80 removed after this point is not targeted.
                        addStep(
                            GuideStep(
                                stepNumber = 2,
                                getTargetView = { getGuideTargetView(80) },
                                tipText = getString(com.fenrozo.smartwatch.app.R.string.guide_tip2),
                                scrollView = binding.homeScrollView,
                                isEnabled = { hasFeatureCard(80) }
                            )
                        )
                    }
                }

                if (manager.hasSteps()) {
                    manager.start()
                } else {
                    // When no step qualifies, the field is cleared so a later call can try again.
                    guideStepManager = null
                }
            }, 500)
        }
    }

    /**
     * WiFi状态实时更新回调
     * 当WiFi状态发生变化时，立即更新图标显示
     */
    private fun onWifiStatusChanged(isConnected: Boolean) {
        updateWifiIcon()
        AppLog.i(TAG, "WiFi状态已更新: ${if (isConnected) "已连接" else "未连接"}")
    }

    private fun updateWifiIcon(wifiVisibleOverride: Boolean? = null) {
        // Returns early once the view is gone, because binding is read below.
        if (!isAdded || view == null) {
            return
        }

        // When no MAC is held here, the stored device MAC is used to read the per-device WiFi
        // setting.
        val mac = deviceMac.ifEmpty { MySPUtils.getDeviceMac() }
        // A non-null override takes precedence over the stored per-device setting.
        val wifiVisible = wifiVisibleOverride
                ?: PreferenceHelper.getGlassesWifiSettingVisible(mac)

        // 根据设备设置控制WiFi图标的显示状态
        binding.icWifi.visibility = if (wifiVisible) View.VISIBLE else View.GONE

        // 从 ViewModel 获取 LiveData 的值（null 表示未初始化）
        val isConnected = mViewModel.isWifiConnected.value ?: false
        // An isWifiConnected value that is not yet set counts as disconnected.
        if (isConnected) {
            // 连接状态：显示已连接图标
            binding.icWifi.setImageResource(SkinManager.img(com.fenrozo.smartwatch.app.R.mipmap.home_wifi))
            // The tint is cleared so the skinned drawable shows its own colours.
            binding.icWifi.imageTintList = null
        } else {
            // 未连接状态：显示未连接图标
            binding.icWifi.setImageResource(SkinManager.img(com.fenrozo.smartwatch.app.R.mipmap.home_wifi_01))
            binding.icWifi.imageTintList = null
        }
    }
}
