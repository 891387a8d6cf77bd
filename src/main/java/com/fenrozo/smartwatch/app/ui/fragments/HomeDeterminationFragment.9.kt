package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.SimultaneousTranslationTokenManager
import com.fenrozo.smartwatch.app.service.SimultaneousTranslationLangRegistry
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGlassesSettingsActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantSimultaneousTranslationActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.DeviceCaptureConflictHelper
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.FtpExceptionToastHelper
import com.fenrozo.smartwatch.app.utils.NoFastClickUtils
import com.fenrozo.smartwatch.app.utils.OtaUpgradeUiHelper
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.app.view.RectangleAnimationView
import kotlinx.coroutines.launch

@SuppressLint("SetTextI18n")
class HomeDeterminationFragment : BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {
    private val pairingManager = BluetoothPairingManager.getInstance()
    private var deviceMac: String = ""
    private var deviceName: String = ""
    private var brAddress: String = ""
    private var deviceReadyFlag: Boolean = false
    /**
     * Null means the BR state is not known yet; checkBrConnection treats null like false.
     */
    private var brConnected: Boolean? = null
    private lateinit var otaUpgradeUiHelper: OtaUpgradeUiHelper
    private lateinit var rectangleAnimationView: RectangleAnimationView
    /**
     * 处理BR连接状态检查结果
     *
     * @param onResult 连接状态回调，可为null
     * @param isConnected 当前BR是否已连接
     */
    private fun checkBrConnection(
        onResult: ((BrCheckResult) -> Unit)?,
        isConnected: Boolean
    ) {
        AppLog.i(TAG, "当前BR连接状态检查: 设备=${brAddress}, 已连接=${isConnected}")
        // Counts as disconnected only when both the passed state and the cached brConnected say
        // so; a null cache counts as not connected, and either source reporting connected takes
        // the connected branch.
        if (!isConnected && !(brConnected ?: false)) {
            // BR未连接
            pairingManager.markBRDisconnected(brAddress)
            AppLog.i(TAG, "BR未连接，显示连接按钮: $brAddress, isConnecting=${pairingManager.isConnecting()}, card=VISIBLE")
            updateConnectionButton()
            onResult?.invoke(BrCheckResult.DISCONNECTED)
        } else {
            AppLog.i(TAG, "BR已连接，隐藏连接按钮: $brAddress, card=GONE")
            showBtConnectedState()
            onResult?.invoke(BrCheckResult.CONNECTED)
        }
    }
    /**
     * 设备已连接（或调试跳过设备检查）时执行 successAction，否则提示连接设备并执行 failAction
     */
    private fun runIfDeviceConnected(successAction: () -> Unit, failAction: (() -> Unit)? = null) {
        // An empty MAC never reaches the connection query, but the debug bypass still runs
        // successAction with no MAC at all.
        if ((deviceMac.isNotEmpty() && GadgetsBleManager.isDeviceConnected(deviceMac)) ||
            DebugManager.isLocalFeatureDeviceCheckBypassed()
        ) {
            successAction()
            return
        }
        showToast2(getString(R.string.please_connect_device))
        failAction?.invoke()
    }
    private fun loadProductAssets(onResume: Boolean) {
        if (deviceMac.isEmpty()) return
        val isDeviceConnected = com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.isDeviceConnected(deviceMac)
        if (isDeviceConnected) {
            // The resume path reloads whenever the product package is not ready, so a missing
            // package is retried on every resume.
            if (onResume) {
                if (ProductImagePaths.isPackageReady(deviceMac)) return
            } else {
                // The non-resume path loads at most once per fragment instance. The flag is set
                // before loading, so a failed load is not retried from here, and a disconnected
                // call returns earlier without using it up.
                if (deviceReadyFlag) return
                deviceReadyFlag = true
            }
            mViewModel.loadProductImage(deviceMac)
            mViewModel.loadCachedGlassGuideVideo(deviceMac)
        }
    }
    private fun setupRectangleAnimation() {
        rectangleAnimationView = binding.rectangleAnimationView
        rectangleAnimationView.setAnimationMode(RectangleAnimationView.AnimationMode.BOTTOM_TO_TOP)
        rectangleAnimationView.setAnimationColor(SkinManager.resolveColor(requireContext(), R.attr.skinTextPrimary))
        rectangleAnimationView.setAnimationDuration(3000)
        rectangleAnimationView.setMaxRectangles(5)
        rectangleAnimationView.setCornerRadius(5f)
        rectangleAnimationView.setRectangleSpacing(0f)
    }
    /**
     * An inactive state never counts, whatever its action; the raw action code is mapped through
     * fromCaptureCode before the AI_VISION comparison.
     */
    private fun isAiVisionCaptureActive(state: MediaCaptureUiState): Boolean {
        return state.isActive &&
            AiGlassesMediaCaptureAction.fromCaptureCode(state.action) ==
            AiGlassesMediaCaptureAction.AI_VISION
    }
    private fun getCaptureActionLabel(action: AiGlassesMediaCaptureAction): String {
        return when (action) {
            AiGlassesMediaCaptureAction.STOP -> getString(R.string.setting_media_capture_stop)
            AiGlassesMediaCaptureAction.AI_VISION -> getString(R.string.home_quick_ai_recognition)
            AiGlassesMediaCaptureAction.PHOTO -> getString(R.string.take_photo)
            AiGlassesMediaCaptureAction.AUDIO -> getString(R.string.home_quick_recording)
            AiGlassesMediaCaptureAction.VIDEO -> getString(R.string.record_video)
            AiGlassesMediaCaptureAction.AI_VISUAL_QA -> getString(R.string.home_quick_visual_qa)
            AiGlassesMediaCaptureAction.PHOTO_TRANSLATION -> getString(R.string.home_quick_photo_translation)
            AiGlassesMediaCaptureAction.LIVE_VIDEO -> getString(R.string.live_video_title)
        }
    }
    private fun checkOtaUpdateOnHome() {
        val mac = deviceMac
        val name = deviceName
        if (mac.isEmpty() || name.isEmpty()) {
            return
        }
        val isConnected = GadgetsBleManager.isDeviceConnected(mac)
        if (!isConnected) {
            return
        }
        // The OTA session is queried only after the MAC, the name and the live connection have
        // been checked, so calls that would never check do not reach it.
        if (!GlobalStateManager.getInstance().otaSilentCheckSession.canAttempt()) {
            return
        }
        AppLog.i(TAG, "进入首页，检测OTA升级 - MAC: $mac, Name: $name")
        otaUpgradeUiHelper.checkOtaUpdateSilentHome(mac, name)
    }
    private fun openGlassesSettings(view: View?) {
        val intent = Intent(requireActivity(), HomeGlassesSettingsActivity::class.java).apply {
            // The settings screen reads these two extras under the keys "deviceName" and
            // "deviceMac".
            putExtra("deviceName", deviceName)
            putExtra("deviceMac", deviceMac)
        }
        ActivityUtils.startActivity(intent)
    }
    private fun openBeginnerGuide(url: String) {
        AiGuideWebActivity.startFullUrl(requireContext(), url, getString(R.string.home_func_beginner_guide))
    }
    /**
     * 导入按钮点击：空闲时先检查采集冲突，再按当前导入状态暂停、开始或继续导入
     */
    private fun onImportButtonClick(view: View?) {
        if (NoFastClickUtils.isFastClick()) return
        // The capture conflict check runs only when starting from idle with no import in progress;
        // pausing or resuming skips it. A null progress counts as not importing.
        if (getHomeDeviceImportViewModel().importStateLiveData.value == FtpViewModel.ImportState.IDLE) {
            val progress = getHomeDeviceImportViewModel().importProgress.value
            if (progress == null || !progress.isImporting) {
                val conflict = DeviceCaptureConflictHelper.checkImportConflict()
                if (conflict != null) {
                    FtpExceptionToastHelper.showSmartToast(requireContext(), conflict.ftpException)
                    return
                }
            }
        }
        // A null import state is handled as IDLE and starts a full device import.
        when (getHomeDeviceImportViewModel().importStateLiveData.value ?: FtpViewModel.ImportState.IDLE) {
            FtpViewModel.ImportState.IMPORTING -> getHomeDeviceImportViewModel().pauseImport()
            FtpViewModel.ImportState.IDLE -> getHomeDeviceImportViewModel().triggerFullDeviceImport()
            FtpViewModel.ImportState.PAUSED -> getHomeDeviceImportViewModel().resumeImport()
        }
    }
    private fun onAiVisionQuickAction() {
        handleMediaCaptureAction(AiGlassesMediaCaptureAction.AI_VISION)
    }
    private fun onPhotoQuickAction() {
        if (NoFastClickUtils.isFastClick()) return
        handleMediaCaptureAction(AiGlassesMediaCaptureAction.PHOTO)
    }
    private fun onAudioQuickAction() {
        handleMediaCaptureAction(AiGlassesMediaCaptureAction.AUDIO)
    }
    private fun onVideoQuickAction() {
        handleMediaCaptureAction(AiGlassesMediaCaptureAction.VIDEO)
    }
    private fun showFeatureDeveloping() {
        AppToast.normal(getString(R.string.feature_developing))
    }
    private fun openSimultaneousTranslation() {
        // With no attached context this returns without any feedback. The context captured here is
        // the one the coroutine later uses.
        val ctx = context ?: return
        val cached = SimultaneousTranslationTokenManager.getCachedToken(ctx)
        val hasLangCodes = SimultaneousTranslationLangRegistry.sourceCodes().isNotEmpty()
        // The waiting dialog is skipped only when the cached token is usable and the language
        // registry already has source codes; otherwise the coordinator may refresh the registry
        // and request a new token.
        if (cached != null && cached.isUsable() && hasLangCodes) {
            AppLog.i("HomeDeterminationFragment", "凭证与语言配置均有效，0秒直接进入同传页面")
            ActivityUtils.startActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java)
            return
        }
        DialogHelper.showCustomWaitingDialog(requireActivity(), getString(R.string.simultaneous_translation_tips4))
        // lifecycleScope is cancelled when the fragment is destroyed, so a pending token request
        // then neither shows its toast nor opens the page.
        lifecycleScope.launch {
            when (
                SimultaneousTranslationLaunchCoordinator.requestToken(
                    context = ctx,
                    cached = cached,
                    langRegistrySourceCodes = { SimultaneousTranslationLangRegistry.sourceCodes() },
                    refreshLangRegistry = { SimultaneousTranslationLangRegistry.refresh() },
                    requestTokenRequest = { voiceAiViewModel.requestTokenRequest() }
                )
            ) {
                SimultaneousTranslationLaunchCoordinator.LaunchResult.CannotLaunch -> {
                    safeShowToast(getString(R.string.failed_to_get_simultaneous_translation_token))
                }
                SimultaneousTranslationLaunchCoordinator.LaunchResult.Launch -> {
                    ActivityUtils.startActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java)
                }
            }
        }
    }
    override fun immersionBarEnabled(): Boolean {
        return false
    }
    private enum class BrCheckResult {
        CONNECTED,
        DISCONNECTED,
        NO_ADDRESS,
        WAITING_ADDRESS
    }
    companion object
}
