package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.fragment.app.activityViewModels
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.ui.activities.home.HomeAiConversationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.LocalPhotoCaptureActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeDialogTranslationActivity
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureAdapter
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureItem
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeviceImportViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.MediaCaptureReasonStrings
import kotlinx.coroutines.Job

@SuppressLint("SetTextI18n")
class HomeDeterminationFragment : BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {

    // 协程任务
    private var pendingJob: Job? = null

    private var currentCaptureAction: AiGlassesMediaCaptureAction? = null
    private var lastCaptureAction: AiGlassesMediaCaptureAction? = null
    private var fullImportCompleted = false

    private val pairingManager = BluetoothPairingManager.getInstance()

    private val homeDeviceImportViewModel: HomeDeviceImportViewModel by activityViewModels()

    private fun observeMediaCaptureStatus() {
        GlobalStateManager.instance.mediaCaptureStatusLiveData.observe(this) { newState ->
            if (!isAdded || view == null) return@observe
            val oldState = mediaCaptureState
            // A null emission is treated as the default idle state.
            mediaCaptureState = newState ?: MediaCaptureUiState()
            // Only the AI vision, visual QA and photo translation actions are remembered here.
            // They feed the fallback action in resolveDisplayState.
            if (mediaCaptureState.isActive) {
                AiGlassesMediaCaptureAction.fromCaptureCode(mediaCaptureState.action)?.let { action ->
                    when (action) {
                        AiGlassesMediaCaptureAction.AI_VISION,
                        AiGlassesMediaCaptureAction.AI_VISUAL_QA,
                        AiGlassesMediaCaptureAction.PHOTO_TRANSLATION -> lastCaptureAction = action
                        else -> Unit
                    }
                }
            }
            // The display state is refreshed before the timeout watcher and feedback run, so all
            // of them see the new mediaCaptureState.
            updateMediaCaptureState(resolveDisplayState())
            watchMediaCaptureTimeout(mediaCaptureState)
            updateCaptureFeedback(oldState, mediaCaptureState)
        }
    }

    private fun resolveDisplayState(): MediaCaptureUiState {
        if (mediaCaptureState.isActive) {
            return mediaCaptureState
        }
        // When no capture is active but the vision aux flag is busy, a synthetic PROCESSING state
        // is shown. Its action is the current one (unless it is STOP), then the last recorded one,
        // then AI_VISION.
        return if (GlobalStateManager.instance.mediaCaptureVisionAuxBusyLiveData.value == true) {
            val action = currentCaptureAction
                ?.takeIf { it != AiGlassesMediaCaptureAction.STOP }
                ?: lastCaptureAction
                ?: AiGlassesMediaCaptureAction.AI_VISION
            MediaCaptureUiState(
                phase = AiGlassesMediaCapturePhase.PROCESSING.code,
                action = action.code,
                eventBusy = true
            )
        } else {
            mediaCaptureState
        }
    }

    private fun startMediaCapture(action: AiGlassesMediaCaptureAction, mode: String) {
        val displayState = resolveDisplayState()
        val currentAction = AiGlassesMediaCaptureAction.fromCaptureCode(displayState.action)
        // While a capture is shown as active, no new capture screen is opened. Tapping the same
        // action sends STOP, and tapping a different one only shows a busy toast.
        if (displayState.isActive) {
            if (currentAction == action) {
                sendMediaCaptureAction(
                    AiGlassesMediaCaptureAction.STOP,
                    getString(com.fenrozo.smartwatch.app.R.string.setting_media_capture_stop)
                )
            } else {
                showToast2(getString(com.fenrozo.smartwatch.app.R.string.setting_media_capture_busy_other))
            }
            return
        }
        startActivity(Intent(context, LocalPhotoCaptureActivity::class.java).apply {
            putExtra("EXTRA_MODE", mode)
        })
    }

    /**
     * -1 means no phase has been handled yet.
     */
    private var lastCapturePhase = -1

    private fun updateCaptureFeedback(previousState: MediaCaptureUiState, currentState: MediaCaptureUiState) {
        // The phase is masked to its low byte, so codes outside 0..255 compare only by those 8
        // bits.
        val phase = currentState.phase and 0xFF
        // A toast is skipped only when this phase was already handled and the previous state had
        // the same phase. The first update is never skipped, because a masked phase can never
        // equal -1.
        if (phase == lastCapturePhase && phase == (previousState.phase and 0xFF)) return
        when {
            currentState.isFailed -> {
                lastCapturePhase = AiGlassesMediaCapturePhase.FAILED.code
                showToast2(MediaCaptureReasonStrings.resolveFailedMessage(requireContext(), currentState.reason, currentState.message))
            }
            currentState.isDone -> {
                lastCapturePhase = AiGlassesMediaCapturePhase.DONE.code
                AiGlassesMediaCaptureAction.fromCaptureCode(currentState.action)?.let { action ->
                    val expectedAction = currentCaptureAction
                    // The done toast appears only if no local action was recorded or the finished
                    // action matches it. A finished STOP is never announced.
                    val shouldShow = expectedAction == null || action == expectedAction
                    if (shouldShow && action != AiGlassesMediaCaptureAction.STOP) {
                        showToast2(getString(com.fenrozo.smartwatch.app.R.string.setting_media_capture_done, getCaptureActionLabel(action)))
                    }
                }
            }
            // Only a return to IDLE straight after FAILED or DONE clears the remembered action.
            // Any other path into IDLE keeps it.
            phase == AiGlassesMediaCapturePhase.IDLE.code && (previousState.isFailed || previousState.isDone) -> {
                lastCapturePhase = AiGlassesMediaCapturePhase.IDLE.code
                currentCaptureAction = null
            }
        }
    }

    /**
     * 处理电量和充电状态更新
     * @param batteryLevel 电量百分比
     * @param isCharging 是否正在充电
     */
    private fun updateBatteryLevel(batteryLevel: Int, isCharging: Boolean) {
        AppLog.i(TAG, "处理电池电量更新: ${batteryLevel}%,${isCharging}")
        
        // 更新电量显示
        binding.tvBatteryPercent.text = getString(
            com.fenrozo.smartwatch.app.R.string.battery_percentage2,
            batteryLevel
        )
        
        // 更新电池图标
        updateBatteryIcon(batteryLevel, isCharging)
        
        // 缓存充电状态和电量
        mViewModel.setChargingStatusToCache(isCharging)
        mViewModel.setBatteryLevelToCache(batteryLevel)
    }

    /**
     * 获取WiFi ViewModel实例（懒加载）
     */
    private val wiFiViewModel: WiFiViewModel by activityViewModels()
    
    /**
     * 在线数据版本的新增文件数量（图片总数 + 视频总数）
     */
    private var totalFileCount = GlobalStateManager.instance.currentTotalFileCount
    
    /**
     * 基准文件数
     */
    private var baselineFileCount = -1

    private var mediaCaptureState = MediaCaptureUiState()
    private var lastObservedEventBusy = false

    private fun observeVisionAuxBusy() {
        GlobalStateManager.instance.mediaCaptureVisionAuxBusyLiveData.observe(this) { busy ->
            if (!isAdded || view == null) return@observe
            val wasBusy = lastObservedEventBusy
            lastObservedEventBusy = busy == true
            updateMediaCaptureState(resolveDisplayState())
            // If the aux flag turns busy during an active AI vision capture, the pending job is
            // cancelled and the busy-to-idle reset below is skipped.
            if (busy == true && isAiVisionCaptureActive(mediaCaptureState)) {
                pendingJob?.cancel()
                return@observe
            }
            // The reset runs only on a busy to not-busy transition. It drops the remembered
            // action, rearms the timeout and clears a leftover STOP.
            if (wasBusy && busy != true) {
                lastCaptureAction = null
                watchMediaCaptureTimeout(mediaCaptureState)
                if (currentCaptureAction == AiGlassesMediaCaptureAction.STOP) {
                    currentCaptureAction = null
                }
            }
        }
    }

    private var deviceMac = ""
    private var brAddress = ""

    // 收到经典蓝牙绑定事件后，若与当前 BLE 设备匹配则刷新 BR 入口
    private fun handleClassicBluetoothBindEvent(event: ClassicBluetoothBindEvent) {
        // An event without a non-blank classic address is ignored.
        val classicMac = event.classicMacAddress?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val bleMac = event.macAddress?.trim() ?: ""
        // The event is rejected only when both BLE addresses are known and differ, compared
        // case-insensitively. An event with no BLE address is accepted for the current device.
        if (bleMac.isNotEmpty() && deviceMac.isNotEmpty() && !bleMac.equals(deviceMac, ignoreCase = true)) return
        // Without a current device there is no BR entry to refresh.
        if (deviceMac.isEmpty()) return
        brAddress = classicMac
        AppLog.i(TAG, "收到 ClassicBluetoothBindEvent，刷新 BR 入口: BR=$classicMac, BLE=$deviceMac")
        pairingManager.refreshCurrentDeviceBrAddress()
        refreshBrEntry()
    }

    // 功能列表中是否存在指定 id 的应用卡片
    private fun hasAppCard(featureId: Int): Boolean {
        val adapter = binding.rvHomeFeatures.adapter as? HomeFeatureAdapter ?: return false
        // This is a linear scan over all adapter items. If the adapter is not a
        // HomeFeatureAdapter, the result is false.
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            if (item is HomeFeatureItem.AppCard && item.id == featureId) {
                return true
            }
        }
        return false
    }

    private fun showBtConnectedState() {
        if (isAdded && view != null) {
            binding.cardBtConnection.visibility = View.GONE
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(com.fenrozo.smartwatch.app.R.string.device_connected)
            updateDeviceUi()
        }
    }

    // 打开支付宝，未安装或启动失败时改用浏览器打开官网
    private fun openAlipay() {
        val context = context ?: return
        // If the launch intent is missing, the app's URI scheme is tried next. Any exception falls
        // back to the website.
        if (AppUtils.isAppInstalled("com.eg.android.AlipayGphone")) {
            try {
                val launchIntent = context.packageManager.getLaunchIntentForPackage("com.eg.android.AlipayGphone")
                if (launchIntent != null) {
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(launchIntent)
                    return
                }
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(intent)
                return
            } catch (e: Exception) {
                AppLog.e(TAG, "启动支付宝主页失败: ${e.message}", e)
                openAlipayWebsite(context)
                return
            }
        }
        openAlipayWebsite(context)
    }

    private fun openAlipayWebsite(ctx: Context) {
        try {
            val uri = Uri.parse("https://www.alipay.com")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            AppLog.e(TAG, "打开系统浏览器失败: ${e.message}", e)
            AppToast.normal(getString(com.fenrozo.smartwatch.app.R.string.cannot_open_browser))
        }
    }

    private fun initBluetoothPairing() {
        pairingManager.initialize(requireContext())
        pairingManager.addPairingStateListener(pairingStateListener)
    }

    /**
     * A feature absent from the map counts as disabled.
     */
    private fun batteryDebugFeatureObserver(): (Map<DebugManager.DebugFeature, Boolean>) -> Unit = { features ->
        val enabled = features[DebugManager.DebugFeature.BATTERY_DEBUG] ?: false
        AppLog.i(TAG, "电量调试开关状态变化: $enabled")
        setBatteryPercentVisible(enabled)
    }

    private fun hideCaptureAnimation() {
        // This can be called before the binding exists, and then it does nothing.
        if (!isBindingInitialized) return
        binding.rectangleAnimationView.stopAnimation()
        binding.rectangleAnimationView.visibility = View.GONE
        binding.icBatteryCharge.visibility = View.GONE
    }

    private fun startPhotoTranslation() =
        startMediaCapture(AiGlassesMediaCaptureAction.PHOTO_TRANSLATION, "TRANSLATION")

    private fun startVisualQaCapture() =
        startMediaCapture(AiGlassesMediaCaptureAction.AI_VISUAL_QA, "QA")

    private fun startSimultaneousTranslation() {
        openSimultaneousTranslation()
    }

    private fun handleImportCompletedBanner() {
        // This is a one-shot flag, cleared before the banner state is reset so repeated calls do
        // nothing.
        if (!isAdded || !fullImportCompleted) return
        fullImportCompleted = false
        homeDeviceImportViewModel.clearShowHomeImportCompletedBanner()
        totalFileCount = GlobalStateManager.instance.currentTotalFileCount
        // The current total becomes the new baseline, so the new-files card counts from zero after
        // an import.
        baselineFileCount = totalFileCount
        updateNewFilesCard()
    }

    private fun startCallAiGuideDelayed(url: String) {
        launchFeature({
            AiGuideWebActivity.startFullUrl(requireContext(), url, getString(com.fenrozo.smartwatch.app.R.string.home_func_make_call))
        })
    }

    private fun startRouteAiGuideDelayed(url: String) {
        launchFeature({
            openRouteNavigation(url)
        })
    }

    private fun startTranslationDialogDelayed() {
        launchFeature({
            ActivityUtils.startActivity(HomeDialogTranslationActivity::class.java)
        })
    }

    private fun startAiConversationActivity() {
        ActivityUtils.startActivity(HomeAiConversationActivity::class.java)
    }

    companion object
}
