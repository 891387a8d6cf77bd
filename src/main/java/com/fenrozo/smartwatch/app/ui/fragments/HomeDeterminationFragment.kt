/*
 * Drives the glasses home screen: the BLE link and battery display, a Wi‑Fi icon, a classic
 * Bluetooth (BR) connect card, a two-column grid of feature cards, the media-capture status and a
 * card for importing new device files. Several sources feed it: LiveData observers set up in
 * initData, EventBus events, the pairing listener and a collector of the current-device flow.
 * These all lead into updateDeviceUi, refreshHomeFeatureList, updateNewFilesCard and
 * checkBrConnection, which share fields such as deviceMac, brAddress, brConnected,
 * mediaCaptureState and the per-connection flags. The pairing listener is attached in onCreate and
 * released in onDestroy, and onResume re-syncs everything.
 */
package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.provider.Settings
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.ActivityUtils
import com.blankj.utilcode.util.AppUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBRConnectionStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.event.DeviceFullImportCompletedEvent
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.global.MediaCaptureUiState
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.manager.DebugManager
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.manager.SimultaneousTranslationTokenManager
import com.fenrozo.smartwatch.app.manager.filetransfer.ImportStateCoordinator
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.service.SimultaneousTranslationLangRegistry
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.HomeAiConversationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeDeviceManagementActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGestureOperationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeGlassesSettingsActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeListOfRecordingsActivity
import com.fenrozo.smartwatch.app.ui.activities.home.HomeScanningDevicesActivity
import com.fenrozo.smartwatch.app.ui.activities.home.LocalPhotoCaptureActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.AiGuideWebActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeDialogTranslationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeVoiceAssistantSimultaneousTranslationActivity
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureAdapter
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureItem
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeviceImportViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.utils.AiGuideUrlUtils
import com.fenrozo.smartwatch.app.utils.AppToast
import com.fenrozo.smartwatch.app.utils.CommonUtils
import com.fenrozo.smartwatch.app.utils.DeviceCaptureConflictHelper
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.FtpExceptionToastHelper
import com.fenrozo.smartwatch.app.utils.GuideStep
import com.fenrozo.smartwatch.app.utils.GuideStepManager
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import com.fenrozo.smartwatch.app.utils.MediaCaptureReasonStrings
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.NoFastClickUtils
import com.fenrozo.smartwatch.app.utils.OtaUpgradeUiHelper
import com.fenrozo.smartwatch.app.utils.PermissionHelper
import com.fenrozo.smartwatch.app.utils.ProductImageLoader
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper
import com.fenrozo.smartwatch.app.utils.RoomAuthHelper
import com.fenrozo.smartwatch.app.utils.TextUtils
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import com.fenrozo.smartwatch.app.view.RectangleAnimationView
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.gyf.immersionbar.ImmersionBar
import java.io.File
import kotlin.coroutines.resume
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页-判断页面
 */
@SuppressLint("SetTextI18n")
class HomeDeterminationFragment :
    BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>(R.layout.fragment_home_determination) {

    // 延迟任务Job
    private var pendingJob: Job? = null

    // 引导步骤管理器
    private var guideStepManager: GuideStepManager? = null

    // 调试观察者注册标志
    private var isDebugObserverRegistered = false

    // 媒体采集状态
    private var currentCaptureAction: AiGlassesMediaCaptureAction? = null

    /**
     * Last AI vision, visual QA or photo translation action seen while a capture was active.
     * resolveDisplayState falls back to it to label the synthetic busy state. It is cleared by a
     * STOP and again when the vision aux busy flag drops.
     */
    private var lastCaptureAction: AiGlassesMediaCaptureAction? = null

    /**
     * Latch set by startLiveVideoHotspotFlow so repeated taps do not start a second
     * GlassesHotspotController while a flow is running. Because it is internal, other code in the
     * same module can read and reset it.
     */
    internal var hotspotFlowStarted: Boolean = false

    // 动画View
    private lateinit var rectangleAnimationView: RectangleAnimationView

    // BR连接检查Job
    private var brRecheckJob: Job? = null

    /**
     * Last known BR link state: null until the first 0x16 answer or push arrives, then true or
     * false. onBRDisconnected forces it to false, and checkBrConnection trusts a cached true
     * without asking the device again.
     */
    internal var brConnected: Boolean? = null

    /**
     * Uptime in milliseconds of the last GET 0x16 query sent by queryBrConnectionStatus, used to
     * hold queries to at most one per 3000 ms.
     */
    internal var lastBrQueryMillis = 0L

    // 导入状态
    private var importState: FtpViewModel.ImportState? = null

    // Hotspot 连接回退选择弹窗
    private var hotspotFallbackDialog: HotspotFallbackChoiceDialog? = null

    // 功能列表Adapter
    private lateinit var featureAdapter: HomeFeatureAdapter

    // 上次上报的值
    private var lastReportedValue: Long? = null

    /**
     * Device MAC paired with lastReportedValue. Both are written only after a successful
     * login-info write, and syncUserLoginInfo skips sending when the current MAC and user id match
     * this pair.
     */
    private var lastReportedText: String? = null

    // 调试标志
    private var isBatteryDebugVisible = false

    // 连接后同步标志
    private var firstConnectSyncDone = false

    /**
     * Stays false until updateDeviceUi first sees the device connected. That first pass queries
     * file counts, asks for the capture status and loads product assets. A disconnected pass
     * clears the flag, so the next connection repeats the setup.
     */
    private var deviceReadyFlag = false

    // OTA升级相关
    private lateinit var otaUpgradeUiHelper: OtaUpgradeUiHelper

    // 导入完成标志
    private var fullImportCompleted = false

    // 设备MAC地址
    var mac = ""

    var name = ""

    /**
     * Classic Bluetooth address of the current device, taken from ClassicBluetoothBindEvent or
     * from the view model lookup. checkBrConnection keeps it as a fallback when the lookup returns
     * nothing, and onBrConnectClick hands it to the pairing manager.
     */
    var brAddress: String = ""

    companion object

    // HomeDeviceImportViewModel - 共享导入逻辑
    private val homeDeviceImportViewModel: HomeDeviceImportViewModel by activityViewModels()

    // WiFiViewModel - 共享WiFi相关逻辑
    private val wiFiViewModel: WiFiViewModel by activityViewModels()

    /** 待导入的文件总数 */
    private var totalFileCount: Int = GlobalStateManager.getInstance().getCurrentTotalFileCount()

    /** 采集基线；-1 表示尚未读取到有效数量。 */
    private var baselineFileCount: Int = -1

    /**
     * Latest capture state from the global LiveData, with null replaced by a default state. A STOP
     * sent from this page resets it at once, without waiting for the device to confirm.
     */
    private var mediaCaptureState: MediaCaptureUiState = MediaCaptureUiState()

    /**
     * Masked phase that updateCaptureFeedback last acted on. It starts at -1 so the first FAILED,
     * DONE or IDLE phase can never look like a repeat.
     */
    private var lastCapturePhase: Int = -1

    /**
     * Shared singleton. This page attaches pairingStateListener in onCreate and detaches it with
     * releaseForPage in onDestroy.
     */
    private val pairingManager = BluetoothPairingManager.getInstance()

    /**
     * 蓝牙配对状态监听器
     */
    private val pairingStateListener = object : BluetoothPairingManager.PairingStateListener {
        // Each callback returns early once the fragment is no longer added, because the singleton
        // manager can still report after this page has detached.
        override fun onPairingStarted() {
            if (!isAdded) return
            // 更新UI
            binding.btConnectionBtn.isEnabled = false
            binding.btConnectionBtn.text = getString(R.string.classic_bluetooth_pairing)
        }

        override fun onBRConnecting(macAddress: String) {
            if (!isAdded) return
            AppLog.d(TAG, "BR设备正在连接: $macAddress")
            binding.btConnectionBtn.isEnabled = false
            binding.btConnectionBtn.text = getString(R.string.connecting_txt)
            showToastIfActive(getString(R.string.bluetooth_pairing_manager_attempting_connection))
        }

        override fun onBRConnected(macAddress: String) {
            AppLog.d(TAG, "onBRConnected 回调被触发: $macAddress, isAdded=$isAdded, isResumed=$isResumed")
            if (!isAdded) {
                AppLog.w(TAG, "Fragment 未附加，跳过UI更新: $macAddress")
                return
            }
            AppLog.d(TAG, "BR设备已连接，更新UI: $macAddress")
            // Unlike the other callbacks, the UI work is posted to the view's queue and isAdded is
            // checked again inside it, because the fragment can detach between the callback and
            // the posted run. When the view is null, the method only logs.
            view?.post {
                if (!isAdded) {
                    AppLog.w(TAG, "Fragment 在更新UI时已分离: $macAddress")
                    return@post
                }
                // 更新BT连接状态为connected
                binding.cardBtConnection.visibility = View.GONE
                binding.btConnectionBtn.isEnabled = true
                binding.btConnectionBtn.text = getString(R.string.device_connected)
                updateDeviceUi()  // 更新设备UI
                AppLog.d(TAG, "BR连接UI更新完成: $macAddress")

                // 主设备BLE未连接时主动触发BLE回连
                if (mac.isNotEmpty() && !GadgetsBleManager.isDeviceConnected(mac)) {
                    val isUpgrading = OtaUpgradeSessionManager.isUpgrading()
                    if (!isUpgrading && BleDeviceManager.isReconnectionEnabled) {
                        AppLog.i(TAG, "onBRConnected: 当前主设备BLE未连接，主动触发BLE回连: $mac")
                        GadgetsBleManager.reconnectDevice(mac)
                    } else {
                        AppLog.i(TAG, "onBRConnected: 当前处于OTA升级中或业务重连已暂停，跳过BLE回连: $mac")
                    }
                }
            } ?: run {
                AppLog.w(TAG, "View 为空，无法更新UI: $macAddress")
            }
        }

        override fun onBRDisconnected(macAddress: String) {
            // The cache is cleared before the isAdded check so that a later checkBrConnection does
            // not reuse a stale true, even if this page was detached when the link dropped.
            brConnected = false
            if (!isAdded) return
            AppLog.d(TAG, "BR设备已断开: $macAddress")
            binding.cardBtConnection.visibility = View.VISIBLE
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            updateDeviceUi()
        }

        override fun onBRConnectionTimeout(macAddress: String) {
            if (!isAdded) return
            AppLog.d(TAG, "BR设备连接超时: $macAddress")
            binding.cardBtConnection.visibility = View.VISIBLE
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
        }

        override fun onPairingSuccess(macAddress: String) {
            if (!isAdded) return
            AppLog.d(TAG, "配对成功，检查BR连接状态: $macAddress")
            // 延迟1秒后检查BR连接状态
            binding.btConnectionBtn.postDelayed({
                if (isAdded) {
                    checkBrConnection()
                }
            }, 1000L)

            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            showToastIfActive(getString(R.string.classic_bluetooth_pairing_success))
        }

        override fun onPairingFailed(macAddress: String, reason: String) {
            if (!isAdded) return
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            binding.cardBtConnection.visibility = View.VISIBLE
            showToastIfActive(getString(R.string.pairing_failed_with_reason, reason))
        }

        override fun onPairingTimeout(macAddress: String) {
            if (!isAdded) return
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            binding.cardBtConnection.visibility = View.VISIBLE
            showToastIfActive(getString(R.string.pairing_timeout_please_retry))
        }

        override fun onPairingInProgress() {
            if (!isAdded) return
            showToastIfActive(getString(R.string.classic_bluetooth_pairing_in_progress))
            binding.btConnectionBtn.isEnabled = false
            binding.btConnectionBtn.text = getString(R.string.classic_bluetooth_pairing)
        }
    }

    /**
     * 在RecyclerView的当前布局中查找指定功能卡片对应的View
     */
    private fun findFeatureView(featureId: Int): View? {
        // Walks the adapter items in order to find the AppCard with this id, then asks the layout
        // manager for its view. It returns null when the adapter is not a HomeFeatureAdapter, when
        // the card is absent, or when its row is not laid out at the moment. The guide uses it as
        // a lazy target provider.
        val adapter = binding.rvHomeFeatures.adapter as? HomeFeatureAdapter ?: return null
        for (position in 0 until adapter.itemCount) {
            val item = adapter.getItem(position)
            if (item is HomeFeatureItem.AppCard && item.id == featureId) {
                return binding.rvHomeFeatures.layoutManager?.findViewByPosition(position)
            }
        }
        return null
    }

    private fun observeDebugStates() {
        // The observer ignores the map it receives and re-reads the battery debug flag. The direct
        // call below applies the current flag immediately instead of waiting for the first
        // emission.
        DebugManager.debugStatesLiveData.observe(this) { states ->
            applyBatteryDebugMode(
                DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.BATTERY_DEBUG)
            )
        }
        applyBatteryDebugMode(
            DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.BATTERY_DEBUG)
        )
    }

    private fun observeMediaCaptureStatus() {
        // Each new global capture state is stored first, with vision-type actions remembered. Then
        // the resolved display state goes to the adapter, the staleness timer restarts and a toast
        // is chosen from the old and new states. resolveDisplayState reads the field stored just
        // above, so storing must come first.
        GlobalStateManager.instance.mediaCaptureStatusLiveData.observe(this) { newState ->
            if (!isAdded || view == null) return@observe
            val oldState = mediaCaptureState
            mediaCaptureState = newState ?: MediaCaptureUiState()
            if (mediaCaptureState.isActive) {
                // Only AI vision, visual QA and photo translation are remembered, so
                // resolveDisplayState can keep labelling the processing state after the device
                // reports the capture as finished.
                AiGlassesMediaCaptureAction.fromCaptureCode(mediaCaptureState.action)?.let { action ->
                    when (action) {
                        AiGlassesMediaCaptureAction.AI_VISION,
                        AiGlassesMediaCaptureAction.AI_VISUAL_QA,
                        AiGlassesMediaCaptureAction.PHOTO_TRANSLATION -> lastCaptureAction = action
                        else -> Unit
                    }
                }
            }
            updateMediaCaptureState(resolveDisplayState())
            scheduleMediaCaptureTimeout(mediaCaptureState)
            updateCaptureFeedback(oldState, mediaCaptureState)
        }
    }

    /**
     * Chooses what the feature cards show. An active device state always wins. Otherwise, while
     * the vision aux busy flag is true, a synthetic PROCESSING state is built from
     * currentCaptureAction (unless it is STOP), then lastCaptureAction, then AI_VISION. Example:
     * the device reports idle, aux busy is true, currentCaptureAction is STOP and
     * lastCaptureAction is AI_VISUAL_QA, so the cards show PROCESSING for AI_VISUAL_QA.
     */
    private fun resolveDisplayState(): MediaCaptureUiState {
        if (mediaCaptureState.isActive) {
            return mediaCaptureState
        }
        return if (GlobalStateManager.instance.mediaCaptureVisionAuxBusyLiveData.value == true) {
            val action = currentCaptureAction
                ?.takeIf { it != AiGlassesMediaCaptureAction.STOP }
                ?: lastCaptureAction
                ?: AiGlassesMediaCaptureAction.AI_VISION
            MediaCaptureUiState(
                phase = AiGlassesMediaCapturePhase.PROCESSING.code,
                action = action.code.toInt(),
                valid = true
            )
        } else {
            mediaCaptureState
        }
    }

    /**
     * Entry for photo translation and visual QA. If the same action is shown as active, tapping
     * again sends STOP; a different active capture only shows the busy toast. Otherwise
     * LocalPhotoCaptureActivity opens with the mode string in EXTRA_MODE. Unlike
     * toggleMediaCapture, this path makes no device connection check.
     */
    private fun startMediaCapture(action: AiGlassesMediaCaptureAction, mode: String) {
        val displayState = resolveDisplayState()
        val currentAction = AiGlassesMediaCaptureAction.fromCaptureCode(displayState.action)
        if (displayState.isActive) {
            if (currentAction == action) {
                sendMediaCaptureAction(
                    AiGlassesMediaCaptureAction.STOP,
                    getString(com.fenrozo.smartwatch.app.R.string.setting_media_capture_stop)
                )
            } else {
                showToastIfActive(getString(com.fenrozo.smartwatch.app.R.string.setting_media_capture_busy_other))
            }
            return
        }
        startActivity(Intent(context, LocalPhotoCaptureActivity::class.java).apply {
            putExtra("EXTRA_MODE", mode)
        })
    }

    private fun updateCaptureFeedback(previousState: MediaCaptureUiState, currentState: MediaCaptureUiState) {
        // Phases are compared by their low byte. Feedback is skipped only when this phase equals
        // both the last handled phase and the previous state's phase. So a repeated DONE push
        // yields one toast, while DONE, then IDLE, then DONE again yields two.
        val phase = currentState.phase and 0xFF
        if (phase == lastCapturePhase && phase == (previousState.phase and 0xFF)) return
        when {
            currentState.isFailed -> {
                lastCapturePhase = AiGlassesMediaCapturePhase.FAILED.code
                showToastIfActive(MediaCaptureReasonStrings.resolveFailedMessage(requireContext(), currentState.reason, currentState.message))
            }
            currentState.isDone -> {
                lastCapturePhase = AiGlassesMediaCapturePhase.DONE.code
                AiGlassesMediaCaptureAction.fromCaptureCode(currentState.action)?.let { action ->
                    val expectedAction = currentCaptureAction
                    // The done toast appears when this page sent no action, or when the finished
                    // action matches the one it sent. It never appears for STOP.
                    val shouldShow = expectedAction == null || action == expectedAction
                    if (shouldShow && action != AiGlassesMediaCaptureAction.STOP) {
                        showToastIfActive(getString(com.fenrozo.smartwatch.app.R.string.setting_media_capture_done, getCaptureActionLabel(action)))
                    }
                }
            }
            // Going back to IDLE after a finished or failed run forgets the action sent from this
            // page, so the next DONE of a device-side capture is announced without filtering.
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
        // Handles a BatteryEvent for the current device. The percent text is always refreshed,
        // while the icon follows the connection and charging rules in updateBatteryIcon. Both
        // values are cached through the view model.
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
     * Previous value of the vision aux busy flag, used to detect when it falls from true to
     * not-true.
     */
    private var lastObservedEventBusy = false

    private fun observeVisionAuxBusy() {
        GlobalStateManager.instance.mediaCaptureVisionAuxBusyLiveData.observe(this) { busy ->
            if (!isAdded || view == null) return@observe
            // Every change of the aux busy flag refreshes the cards. While busy during an active
            // AI vision capture, the staleness timer is cancelled. When busy falls,
            // lastCaptureAction is forgotten, the timer is restarted for the current state and any
            // pending STOP marker is cleared.
            val wasBusy = lastObservedEventBusy
            lastObservedEventBusy = busy == true
            updateMediaCaptureState(resolveDisplayState())
            if (busy == true && isAiVisionCaptureActive(mediaCaptureState)) {
                mediaCaptureTimeoutJob?.cancel()
                return@observe
            }
            if (wasBusy && busy != true) {
                lastCaptureAction = null
                scheduleMediaCaptureTimeout(mediaCaptureState)
                if (currentCaptureAction == AiGlassesMediaCaptureAction.STOP) {
                    currentCaptureAction = null
                }
            }
        }
    }

    /**
     * MAC of the current BLE device; an empty string means there is none. Most device actions,
     * queries and guards in this class test it first.
     */
    var deviceMac: String = ""

    // 收到经典蓝牙绑定事件后，若与当前 BLE 设备匹配则刷新 BR 入口
    private fun handleClassicBluetoothBindEvent(event: ClassicBluetoothBindEvent) {
        // The event is used only when it carries a non-blank classic address and a current BLE
        // device exists. An event naming a different BLE MAC (compared ignoring case) is dropped,
        // while one with no BLE MAC is taken as belonging to the current device.
        val classicMac = event.classicMacAddress?.trim()?.takeIf { it.isNotEmpty() } ?: return
        val bleMac = event.macAddress?.trim() ?: ""
        if (bleMac.isNotEmpty() && deviceMac.isNotEmpty() && !bleMac.equals(deviceMac, ignoreCase = true)) return
        if (deviceMac.isEmpty()) return
        brAddress = classicMac
        AppLog.i(TAG, "收到 ClassicBluetoothBindEvent，刷新 BR 入口: BR=$classicMac, BLE=$deviceMac")
        // Asks the pairing manager to refresh its current BR address, then re-checks the link
        // using the new address.
        pairingManager.refreshCurrentDeviceBrAddress()
        checkBrConnection()
    }

    // 功能列表中是否存在指定 id 的应用卡片
    private fun hasAppCard(featureId: Int): Boolean {
        // Same linear scan as findFeatureView, but it only reports whether the card exists. That
        // makes it work even when the card is scrolled off screen. The guide uses it both to
        // decide on step 2 and to re-validate it.
        val adapter = binding.rvHomeFeatures.adapter as? HomeFeatureAdapter ?: return false
        for (i in 0 until adapter.itemCount) {
            val item = adapter.getItem(i)
            if (item is HomeFeatureItem.AppCard && item.id == featureId) {
                return true
            }
        }
        return false
    }

    /**
     * Hides the connect card and shows the connected text on the button. The isAdded and view
     * checks let async BR callbacks call it safely.
     */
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
        // Tries the installed payment app's launch intent first, then its URI scheme. It falls
        // back to the website when the app is missing or starting it throws. A null context aborts
        // with no message.
        val context = context ?: return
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
        // If no activity can handle the URL, the exception is logged and a toast says that no
        // browser could be opened.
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
        // Runs from onCreate, so the listener is registered before any view exists; the listener
        // callbacks guard against this with their isAdded checks.
        pairingManager.initialize(requireContext())
        pairingManager.addPairingStateListener(pairingStateListener)
    }

    /**
     * Reads the battery debug entry from a feature map, treats a missing key as disabled, and
     * applies the result.
     */
    private fun batteryDebugFeatureObserver(): (Map<DebugManager.DebugFeature, Boolean>) -> Unit = { features ->
        val enabled = features[DebugManager.DebugFeature.BATTERY_DEBUG] ?: false
        AppLog.i(TAG, "电量调试开关状态变化: $enabled")
        applyBatteryDebugMode(enabled)
    }

    private fun hideCaptureAnimation() {
        // Guarded by isBindingInitialized because onDestroy calls it too. Besides stopping the
        // charging bars, it hides the charge overlay icon.
        if (!isBindingInitialized()) return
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
        // Runs 3500 ms after a full import completes, and the flag makes it act only once. It
        // clears the completed banner, sets both the total and the baseline to the current global
        // count, and then redraws the card.
        if (!isAdded || !fullImportCompleted) return
        fullImportCompleted = false
        homeDeviceImportViewModel.clearShowHomeImportCompletedBanner()
        totalFileCount = GlobalStateManager.instance.getCurrentTotalFileCount()
        baselineFileCount = totalFileCount
        updateNewFilesCard()
    }

    private fun startCallAiGuideDelayed(url: String) {
        // Like the other entry points built on runIfDeviceConnected, nothing opens without a
        // connected device; the connect prompt is shown instead.
        runIfDeviceConnected({
            AiGuideWebActivity.startFullUrl(requireContext(), url, getString(com.fenrozo.smartwatch.app.R.string.home_func_make_call))
        })
    }

    private fun startRouteAiGuideDelayed(url: String) {
        runIfDeviceConnected({
            openRouteNavigation(url)
        })
    }

    private fun startTranslationDialogDelayed() {
        runIfDeviceConnected({
            ActivityUtils.startActivity(HomeDialogTranslationActivity::class.java)
        })
    }

    private fun startAiConversationActivity() {
        ActivityUtils.startActivity(HomeAiConversationActivity::class.java)
    }

    private fun openAiGuideWebPage(url: String) {
        var finalUrl = url
        // Builds the silent-search URL. With a known MAC (this page's, or the stored one), every
        // module and group of the device's touch-mapping tree is searched for gesture id 26, and
        // trigger=quad_tap is appended if it is found. A missing tree or a repository exception
        // counts as not found, and the page still opens.
        val mac = deviceMac.ifEmpty { MySPUtils.getDeviceMac() }
        if (!mac.isNullOrBlank()) {
            // 设备的触控映射中存在手势 26 时，附带 quad_tap 触发方式
            val hasQuadTapGesture = try {
                AiGlassesDeviceConfigRepository.getInstance().getTouchMappingTree(mac)
                    ?.modules
                    ?.any { module ->
                        module.groups.any { group ->
                            group.mappings.any { it.gestureId == 26 }
                        }
                    } == true
            } catch (e: Exception) {
                false
            }
            if (hasQuadTapGesture) {
                finalUrl = AiGuideUrlUtils.appendQueryParameter(finalUrl, "trigger", "quad_tap")
            }
        }
        // Checked after the lookup, so a fragment that detached meanwhile does not start the page.
        val ctx = context ?: return
        AiGuideWebActivity.startFullUrl(ctx, finalUrl, getString(R.string.home_func_silent_search))
    }

    private fun openRouteNavigation(url: String) {
        AiGuideWebActivity.startFullUrl(requireContext(), url, getString(R.string.home_func_route_nav))
    }

    private fun openAiGuideWebPageWhenReady(url: String) {
        runIfDeviceConnected({ openAiGuideWebPage(url) })
    }

    private fun openWeChat() {
        val ctx = context ?: return
        // Only the install state and the launch intent are checked. A missing app, a null launch
        // intent and a launch exception all show the same install prompt.
        if (!AppUtils.isAppInstalled("com.tencent.mm")) {
            AppToast.normal(getString(R.string.wechat_login_please_install))
            return
        }
        try {
            val intent = ctx.packageManager.getLaunchIntentForPackage("com.tencent.mm")
            if (intent == null) {
                AppToast.normal(getString(R.string.wechat_login_please_install))
                return
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        } catch (e: Exception) {
            AppLog.e(TAG, "启动微信失败: ${e.message}", e)
            AppToast.normal(getString(R.string.wechat_login_please_install))
        }
    }

    /**
     * 查询 BR 连接状态（0x16）并同步 UI
     */
    private fun queryBrConnectionStatus() {
        // GET 0x16 is sent only when the fragment is added, a MAC is known and the BLE link is
        // live.
        if (!isAdded) return
        // 确保已连接且有 MAC
        if (deviceMac.isEmpty()) return
        if (!GadgetsBleManager.isDeviceConnected(deviceMac)) {
            return
        }

        // Throttle example: calls at 10000 ms and 12500 ms of uptime send a single query, and a
        // call at 13100 ms sends again.
        val currentTime = SystemClock.uptimeMillis()
        // 每 3 秒最多主动查询一次，防止刷屏
        if (currentTime - lastBrQueryMillis < 3000) return
        lastBrQueryMillis = currentTime

        AppLog.d(TAG, "主动查询 GET 0x16 BR 连接状态")
        // The answer is posted to the view. Only a successful, non-null result updates state,
        // through onBrConnectionStatus with fromPush set to false; failures are only logged.
        mViewModel.aiGlassesService.getBRConnectionStatus { success, isConnected, errorMessage ->
            view?.post {
                if (!this.isAdded) return@post
                if (success && isConnected != null) {
                    // 以查询结果同步 UI 状态
                    onBrConnectionStatus(isConnected, false)
                } else {
                    AppLog.d(TAG, "GET 0x16 查询未成功: success=$success, error=$errorMessage")
                }
            }
        }
    }

    /**
     * 更新首页新文件待处理卡片，并同步导入进度显示
     */
    private fun updateNewFilesCard() {
        // The card is hidden entirely while another module imports. Otherwise it shows when there
        // are files, when a full import just finished with a positive baseline, while importing,
        // or while the completed banner is pending.
        if (!isAdded) return
        
        // 其他模块正在导入时，首页不展示导入进度/卡片
        if (DeviceImportSession.isOtherModuleImporting(homeDeviceImportViewModel)) {
            binding.cardNewFiles.visibility = View.GONE
            binding.homeImportProgressRow.visibility = View.GONE
            binding.tvHomeImportDetail.visibility = View.GONE
            return
        }
        
        val fileCount = totalFileCount
        val homeFullImportMarkerLocked = FtpViewModel.isHomeFullImportOwnerLocked()
        
        val importService = homeDeviceImportViewModel
        val currentImportState = importService.importStateLiveData.value ?: FtpViewModel.ImportState.IDLE
        val importProgress = importService.importProgress.value
        
        // An import counts as running only when the state is IMPORTING and either the progress
        // report says importing or the home full-import owner lock is held. Example: state
        // IMPORTING with null progress and no lock gives false. The text then falls back to the
        // file count, while the button still reads pause because it follows the raw state.
        val isReportingImporting = importProgress?.isImporting == true
        val isImporting = currentImportState == FtpViewModel.ImportState.IMPORTING &&
            (isReportingImporting || homeFullImportMarkerLocked)
        val isShowingImportCompleted = importService.showHomeImportCompletedBanner.value == true
        
        // 判断是否应该显示卡片
        // 显示条件：有文件总数 > 0，或者全新导入完成且基线值 > 0，或者正在导入，或者“导入完成”提示尚未消费
        val shouldShowCard = fileCount > 0 || 
            (fullImportCompleted && baselineFileCount > 0) ||
            isImporting ||
            isShowingImportCompleted
        
        // 更新卡片显示
        binding.cardNewFiles.visibility = if (shouldShowCard) View.VISIBLE else View.GONE
        // Hiding the card also consumes any pending completed banner, so it cannot show up later.
        if (!shouldShowCard) {
            binding.homeImportProgressRow.visibility = View.GONE
            binding.tvHomeImportDetail.visibility = View.GONE
            importService.clearShowHomeImportCompletedBanner()
            return
        }

        // 更新消息文本：优先判断导入状态
        if (isImporting) {
            // 正在导入：显示"导入中"文本
            binding.tvHomeNewFilesMessage.text = getString(R.string.importing)
        } else if (isShowingImportCompleted) {
            binding.tvHomeNewFilesMessage.text = getString(R.string.import_completed)
        } else {
            // 显示"N 个新内容待处理"（全新文件数量），使用复数资源
            val newFileCount = fileCount
            // getQuantityString chooses the plural form from the count and also formats the count
            // into the text.
            binding.tvHomeNewFilesMessage.text = resources.getQuantityString(
                R.plurals.home_new_files_message,
                newFileCount,
                newFileCount
            )
        }

        // 更新导入进度和按钮文本（按导入状态）
        val progress = importProgress
        // The progress row needs a running import plus either a known total or a current file
        // name. Without them the button still reads pause, but the row stays hidden.
        if (isImporting && progress != null &&
            (progress.totalFiles > 0 || progress.currentFileName.isNotEmpty())) {
            // 显示进度行
            binding.homeImportProgressRow.visibility = View.VISIBLE
            binding.tvHomeImportDetail.visibility = View.VISIBLE
            
            // 更新进度条和百分比（只显示当前文件进度）
            val currentFileProgress = progress.currentFileProgress.coerceIn(0f, 100f)
            binding.homeImportProgressBar.progress = currentFileProgress.toInt()
            binding.tvHomeImportPercent.text = getString(R.string.import_progress_percent, currentFileProgress.toDouble())
            
            // 更新详细信息文本（当前文件序号/总数）
            val detailText = if (progress.totalFiles > 0) {
                getString(R.string.import_progress_text, progress.currentFileIndex, progress.totalFiles)
            } else {
                getString(R.string.import_progress_text_simple)
            }
            binding.tvHomeImportDetail.text = detailText
            
            // 导入中：按钮显示「暂停导入」
            TextUtils.setTextWithEllipsisAndClickableMarquee(binding.btnHomeNewFilesImport, getString(R.string.pause_import))
            binding.btnHomeNewFilesImport.isEnabled = true
            binding.btnHomeNewFilesImport.alpha = 1.0f
        } else {
            // The when covers all three import states, so every path leaves the button enabled and
            // opaque with the matching label.
            when (currentImportState) {
                FtpViewModel.ImportState.IMPORTING -> {
                    // 无实时进度时仍显示「暂停导入」
                    binding.homeImportProgressRow.visibility = View.GONE
                    binding.tvHomeImportDetail.visibility = View.GONE
                    TextUtils.setTextWithEllipsisAndClickableMarquee(binding.btnHomeNewFilesImport, getString(R.string.pause_import))
                    binding.btnHomeNewFilesImport.isEnabled = true
                    binding.btnHomeNewFilesImport.alpha = 1.0f
                }
                FtpViewModel.ImportState.IDLE, FtpViewModel.ImportState.PAUSED -> {
                    // 未导入或暂停：显示"导入"
                    binding.homeImportProgressRow.visibility = View.GONE
                    binding.tvHomeImportDetail.visibility = View.GONE
                    TextUtils.setTextWithEllipsisAndClickableMarquee(binding.btnHomeNewFilesImport, getString(R.string.import_button))
                    binding.btnHomeNewFilesImport.isEnabled = true
                    binding.btnHomeNewFilesImport.alpha = 1.0f
                }
            }
        }
    }

    private fun requestMediaCaptureStatus() {
        // The device is asked for its capture state only when it is the connected current device
        // and was recorded as supporting media capture.
        if (deviceMac.isEmpty()) return
        if (!GadgetsBleManager.isDeviceConnected(deviceMac)) return
        val supported = PreferenceHelper.getDeviceMediaCaptureSupported(deviceMac)
        if (!supported) return
        // 主动查询一次媒体采集状态
        mViewModel.aiGlassesService.queryMediaCaptureStatus()
    }

    private fun requestBatteryStatus() {
        // Uses the cached level and charging values, with level 0 when unset. The MAC check only
        // changes logging; both branches redraw the icon the same way.
        val level = mViewModel.batteryLevel.value ?: 0
        val charging = mViewModel.isCharging.value == true
        if (deviceMac.isNotEmpty()) {
            updateBatteryIcon(level, charging)
        } else {
            AppLog.w(TAG, "MAC地址为空，无法请求电池电量")
            updateBatteryIcon(level, charging)
        }
    }

    private fun startFindGlassesWhenReady() {
        runIfDeviceConnected({ sendFindMeCommand() })
    }

    private fun sendFindMeCommand() {
        // Writes the find-me frame and opens the stop dialog at once, without waiting for the
        // write result, which is only logged. The dialog's confirm button uses the stop label and
        // is handled by FindMeStopListener. The !! means a null frame from SendData throws here.
        val setFindMeValue = SendData.getSetFindMeValue(true)!!
        mViewModel.writeData(
            setFindMeValue,
            description = "寻找眼镜",
            callback = { success, errorMessage ->
                if (success) {
                    AppLog.d(TAG, "已成功发送寻找眼镜指令")
                } else {
                    AppLog.e(TAG, "发送寻找眼镜指令失败: $errorMessage")
                }
            }
        )
        DialogHelper.showConfirmCancelDialog(
            requireContext(),
            getString(R.string.home_finding_glasses_title),
            getString(R.string.home_finding_glasses_message),
            getString(R.string.setting_media_capture_stop),
            null,
            FindMeStopListener(this)
        )
    }

    private fun openGestureOperationActivity() {
        ActivityUtils.startActivity(HomeGestureOperationActivity::class.java)
    }

    private fun openRecordingsList() {
        ActivityUtils.startActivity(HomeListOfRecordingsActivity::class.java)
    }

    private fun showToastIfActive(message: String) {
        // Toasts only while attached to an activity that is neither finishing nor destroyed, so
        // late callbacks drop their message instead of failing.
        if (isAdded && context != null && activity != null && !requireActivity().isFinishing && !requireActivity().isDestroyed) {
            AppToast.normal(message)
        }
    }

    /** 媒体捕获状态超时检测 Job */
    private var mediaCaptureTimeoutJob: Job? = null

    private var cachedText: String = ""

    /**
     * Outcome of one BR check in the recheck loop. CONNECTED and NO_ADDRESS end the loop,
     * DISCONNECTED keeps waiting, and WAITING_ADDRESS also re-sends GET 0x16.
     */
    internal enum class BrCheckResult {
        CONNECTED,
        DISCONNECTED,
        NO_ADDRESS,
        WAITING_ADDRESS
    }

    /**
     * 检查直播前置条件
     */
    private fun onLiveVideoClicked() {
        // The checks run in order and stop at the first failure: stored device connected, no AI
        // voice session, no conflicting capture, phone Wi‑Fi on, Wi‑Fi permissions granted. Only
        // after all of them does the hotspot flow start.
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
            if (System.currentTimeMillis() - state.lastUpdateMs > 15000L) {
                // 状态超过 15 秒未更新，视为过期并清除
                GlobalStateManager.instance.clearMediaCaptureStatus()
            } else if (action != AiGlassesMediaCaptureAction.LIVE_VIDEO) {
                when (action) {
                    AiGlassesMediaCaptureAction.AUDIO ->
                        AppToast.normal(getString(R.string.live_video_conflict_audio_recording))
                    else ->
                        AppToast.normal(getString(R.string.live_video_conflict_video_recording))
                }
                return
            }
        }
        if (!WifiManagerHelper(requireContext()).isWifiEnabled()) {
            showWifiNotEnabledDialog()
            return
        }
        // Request code 1002 links this request to onRequestPermissionsResult, which restarts the
        // hotspot flow when permission is granted. The rationale dialog comes first when the
        // system says one is due.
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
                            PermissionHelper.requestWifiPermissions(this@HomeDeterminationFragment, 1002)
                        }
                    }
                )
            } else {
                PermissionHelper.requestWifiPermissions(this, 1002)
            }
            return
        }
        startLiveVideoHotspotFlow()
    }

    private fun onWifiConnectionStateChanged(isConnected: Boolean?) {
        AppLog.i(TAG, "WiFi连接状态变化: $isConnected")
        onWifiStatusChanged(isConnected!!)
    }

    /**
     * 调度 BR 连接状态后台重检（delay 轮询，间隔逐步加大）
     */
    private fun scheduleBrConnectionUiRecheck() {
        // Restarts BR polling. Any running job is cancelled and one GET 0x16 goes out right away.
        // The delays double from 400 ms up to a cap of 2500 ms (400, 800, 1600, 2500, 2500...), so
        // at most 14 checks run before the summed delays reach 30000 ms. The time spent awaiting
        // each check is not counted. The job lives in the view lifecycle scope and ends with the
        // view.
        if (!isAdded || view == null) return
        brRecheckJob?.cancel()
        queryBrConnectionStatus()
        brRecheckJob = viewLifecycleOwner.lifecycleScope.launch {
            var elapsedMs = 0L
            var waitMs = 400L
            while (elapsedMs < 30000L) {
                delay(waitMs)
                elapsedMs += waitMs
                if (!isAdded || view == null) return@launch
                // Each check waits at most 3 s. Any exception, including cancellation, ends the
                // loop quietly.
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
                    BrCheckResult.WAITING_ADDRESS -> {
                        queryBrConnectionStatus()
                    }
                    BrCheckResult.NO_ADDRESS -> {
                        AppLog.i(TAG, "BR 重检结束：当前无 BLE 设备")
                        return@launch
                    }
                    // A null result means the check timed out. It is handled like DISCONNECTED:
                    // the loop keeps going with a longer delay.
                    null -> { }
                }
                waitMs = (waitMs * 2).coerceAtMost(2500L)
            }
            AppLog.i(TAG, "BR 重检结束：30000ms 内仍未连接，停止轮询")
        }
    }

    private fun showWifiNotEnabledDialog() {
        // Same Wi‑Fi prompt as in startLiveVideoHotspotFlow. A failure to open the settings screen
        // is only logged.
        DialogHelper.showConfirmCancelDialog(
            requireContext(),
            getString(R.string.live_video_title),
            getString(R.string.live_video_phone_wifi_not_open),
            getString(R.string.go_to_settings),
            getString(R.string.cancel),
            object : DialogHelper.OnDialogActionListener {
                override fun onCancel() {}

                override fun onConfirm() {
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
        // Sets a 10 s staleness check for an active capture; any previous timer is always
        // cancelled first. When the timer fires, it toasts and clears the state only if the state
        // is still active and its lastUpdateMs equals the captured value, so any update within the
        // 10 s defuses it.
        mediaCaptureTimeoutJob?.cancel()
        if (!state.isActive) return
        // 动作码 7 与直播不做超时检测
        if ((state.action and 0xff) == AiGlassesMediaCaptureAction.LIVE_VIDEO.code.toInt()) return
        if (state.action == AiGlassesMediaCaptureAction.LIVE_VIDEO.code.toInt()) return
        // AI vision is left alone while the aux busy flag is set, because observeVisionAuxBusy
        // restarts the timer once busy drops.
        if (isAiVisionCaptureActive(state) &&
            GlobalStateManager.instance.mediaCaptureVisionAuxBusyLiveData.value == true
        ) return
        val lastUpdateMs = state.lastUpdateMs
        mediaCaptureTimeoutJob = viewLifecycleOwner.lifecycleScope.launch {
            delay(10000L)
            if (!isAdded || view == null) return@launch
            val current = GlobalStateManager.instance.mediaCaptureStatusLiveData.value
            if (current != null && current.isActive && current.lastUpdateMs == lastUpdateMs) {
                if ((current.action and 0xff) == AiGlassesMediaCaptureAction.LIVE_VIDEO.code.toInt()) return@launch
                showToastIfActive(getString(R.string.setting_media_capture_status_timeout))
                GlobalStateManager.instance.clearMediaCaptureStatus()
            }
        }
    }

    private fun onRefreshHomeUi() {
        updateDeviceUi()
    }

    private fun checkAdded() {
        isAdded
    }

    /**
     * 向设备发送媒体采集操作，并统一处理回调 + Toast。
     */
    private fun sendMediaCaptureAction(action: AiGlassesMediaCaptureAction, label: String) {
        // The action is recorded before sending, so DONE feedback and the busy label can match it.
        // STOP is applied locally first: the pending job is cancelled, the remembered actions and
        // the global state are cleared, and the cards are redrawn before the device confirms. The
        // device callback is posted to the view; it clears the STOP marker and toasts any failure
        // with the device message or a generic one.
        currentCaptureAction = action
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
                if (!isAdded || view == null) return@post
                if (action == AiGlassesMediaCaptureAction.STOP) {
                    currentCaptureAction = null
                }
                if (!success) {
                    showToastIfActive(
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

                // Skips sending when this MAC and user id were already sent successfully. Since
                // the pair is stored only on success, a failed write is retried on the next sync.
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
                val dataFrame = SendData.getAiGlassesUserLoginInfo(userIdLong)

                // 发送到设备
                mViewModel.writeData(dataFrame!!, description = "同步用户登录信息") { success: Boolean, errorMessage: String? ->
                    isBatteryDebugVisible = false
                    if (success) {
                        AppLog.d(TAG, "用户登录信息已发送到设备: userId=$userIdLong")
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
        // The card stays visible whether connected or not. Only the pairing manager's connecting
        // state disables the button, and hiding the card is left to showBtConnectedState.
        if (!isAdded || view == null) return
        // 已连接和未连接都显示按钮，连接中时禁用
        binding.cardBtConnection.visibility = View.VISIBLE
        when {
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
        // Used for a charging device at 100 percent or more: the full image is shown, the charge
        // overlay is visible and the bars are stopped.
        binding.icBattery.setImageResource(SkinManager.img(R.mipmap.home_battery4))
        binding.icBatteryCharge.visibility = View.VISIBLE
        binding.rectangleAnimationView.stopAnimation()
        binding.rectangleAnimationView.visibility = View.GONE
    }

    internal var isLiveVideoConnecting = false

    private var connectionTimestamp: Long? = null

    private var connectionTag: String? = null

    /**
     * Set by the non-resume path of loadProductAssets so that path loads once per connection.
     * updateDeviceUi clears it when it sees the device disconnected.
     */
    private var connectionSynced = false

    var deviceName: String = ""

    private fun setBatteryIconLevel(batteryLevel: Int) {
        // Maps the level onto five images: 0..20, 21..40, 41..60, 61..80 and 81..100. For example,
        // 57 picks battery2, and anything outside 0..100, such as -1, falls back to battery0.
        binding.icBattery.setImageResource(
            when (batteryLevel) {
                in 0..20 -> SkinManager.img(R.mipmap.home_battery0)
                in 21..40 -> SkinManager.img(R.mipmap.home_battery1)
                in 41..60 -> SkinManager.img(R.mipmap.home_battery2)
                in 61..80 -> SkinManager.img(R.mipmap.home_battery3)
                in 81..100 -> SkinManager.img(R.mipmap.home_battery4)
                else -> SkinManager.img(R.mipmap.home_battery0)
            }
        )
    }

    private fun onTranslationEntryClick() {
        runIfDeviceConnected({ openSimultaneousTranslation() })
    }

    private fun onPauseDialogStateChanged(state: FtpViewModel.PauseDialogState?) {
        // A null state is ignored; otherwise the shared waiting dialog follows isShowing.
        if (state != null) {
            if (state.isShowing) {
                DialogHelper.showCustomWaitingDialog(requireContext(), state.message)
            } else {
                DialogHelper.hideCustomWaitingDialog()
            }
        }
    }

    private fun showChargingAnimation() {
        // Charging look: the empty base image with animated bars drawn over it in the skin's
        // primary text color, plus the charge overlay.
        binding.rectangleAnimationView.setAnimationColor(
            SkinManager.resolveColor(requireContext(), R.attr.skinTextPrimary)
        )
        binding.icBattery.setImageResource(SkinManager.img(R.mipmap.home_battery0))
        binding.rectangleAnimationView.visibility = View.VISIBLE
        binding.icBatteryCharge.setImageResource(SkinManager.img(R.mipmap.home_battery_charge))
        binding.icBatteryCharge.visibility = View.VISIBLE
        binding.rectangleAnimationView.startAnimation()
    }

    private fun onFtpException(exception: FtpException?) {
        // The exception is reset to null after the toast, so the same error is not shown again
        // when LiveData re-delivers its last value.
        if (exception != null) {
            FtpExceptionToastHelper.showSmartToast(
                requireContext(),
                exception,
                homeDeviceImportViewModel.targetWifiSsid
            )
            homeDeviceImportViewModel.ftpException.postValue(null)
        }
    }

    private fun startLiveVideoHotspotFlow() {
        // Wi‑Fi is re-checked because this also runs from the permission result. The flow starts
        // only while the hotspotFlowStarted latch is clear; it shows a progress dialog and hands
        // controller events to LiveVideoHotspotListener.
        if (!isAdded || isDetached) return
        val helper = WifiManagerHelper(requireContext())
        if (!helper.isWifiEnabled()) {
            DialogHelper.showConfirmCancelDialog(
                requireContext(),
                getString(R.string.live_video_title),
                getString(R.string.live_video_phone_wifi_not_open),
                getString(R.string.go_to_settings),
                getString(R.string.cancel),
                object : DialogHelper.OnDialogActionListener {
                    override fun onCancel() {}

                    override fun onConfirm() {
                        try {
                            startActivity(Intent("android.settings.WIFI_SETTINGS"))
                        } catch (e: Exception) {
                            AppLog.e("HomeLiveVideo", "Failed to open wifi settings", e)
                        }
                    }
                }
            )
            return
        }
        if (!hotspotFlowStarted) {
            hotspotFlowStarted = true
            DialogHelper.showProgressDialog(requireContext(), getString(R.string.live_video_connecting))
            // A new controller is created for each flow and started right after its listener is
            // attached.
            val protocolService = BluetoothManager.getInstance().protocolService
            val controller = GlassesHotspotController(requireContext(), protocolService)
            controller.setListener(LiveVideoHotspotListener(controller, this, helper))
            controller.startConnectionFlow()
        }
    }

    private fun onDialogTranslationClick() {
        runIfDeviceConnected({ ActivityUtils.startActivity(HomeDialogTranslationActivity::class.java) })
    }

    private fun onDeviceStatusChanged(_isReady: Boolean?) {
        updateDeviceStatus()
    }

    private fun toggleMediaCapture(targetAction: AiGlassesMediaCaptureAction) {
        // Quick-capture tap handler behind the connection gate. Unsupported devices get a toast.
        // If the same action is already active, STOP is sent; another active action only gets the
        // busy toast; otherwise the action is sent with its label. The display state includes the
        // synthetic aux-busy PROCESSING state, so a tap during it counts as active.
        runIfDeviceConnected({
            if (!PreferenceHelper.getDeviceMediaCaptureSupported(deviceMac)) {
                showToastIfActive(getString(R.string.setting_media_capture_not_supported))
                return@runIfDeviceConnected
            }
            val displayState = resolveDisplayState()
            val currentAction = AiGlassesMediaCaptureAction.fromCaptureCode(displayState.action)

            when {
                displayState.isActive && currentAction == targetAction -> {
                    sendMediaCaptureAction(
                        AiGlassesMediaCaptureAction.STOP,
                        getString(R.string.setting_media_capture_stop)
                    )
                }

                displayState.isActive -> {
                    showToastIfActive(getString(R.string.setting_media_capture_busy_other))
                }

                else -> {
                    sendMediaCaptureAction(targetAction, getCaptureActionLabel(targetAction))
                }
            }
        })
    }

    private fun onHotspotFallbackChoice(choice: FtpViewModel.HotspotFallbackChoice?) {
        // The LiveData is treated as one-shot: it is reset to null first. Any dialog already shown
        // is then dismissed and replaced by one whose buttons call retry, switch to Wi‑Fi, or
        // cancel in the import view model.
        if (choice == null) return
        homeDeviceImportViewModel.hotspotFallbackChoice.postValue(null)
        if (!isAdded) return
        hotspotFallbackDialog?.dismiss()
        val dialog = HotspotFallbackChoiceDialog(
            requireContext(),
            choice.ssid,
            choice.hotspotOnlyMode,
            { homeDeviceImportViewModel.onUserRetryHotspotImport() },
            { homeDeviceImportViewModel.onUserSwitchToWifiImport() },
            { homeDeviceImportViewModel.onHotspotFallbackCancelled() }
        )
        dialog.show()
        hotspotFallbackDialog = dialog
    }

    private fun openAiConversation() {
        ActivityUtils.startActivity(HomeAiConversationActivity::class.java)
    }

    private fun applyBatteryDebugMode(isBatteryDebugEnabled: Boolean) {
        // Only the visibility of the percent text depends on battery debug; the icon does not.
        if (isBatteryDebugEnabled) {
            binding.tvBatteryPercent.visibility = View.VISIBLE
            AppLog.i(TAG, "电量调试已开启，显示电量百分比")
            return
        }
        binding.tvBatteryPercent.visibility = View.GONE
        AppLog.i(TAG, "电量调试已关闭，隐藏电量百分比")
    }

    private fun onPhotoTranslationClick() {
        startMediaCapture(AiGlassesMediaCaptureAction.PHOTO_TRANSLATION, "TRANSLATION")
    }

    /**
     * Icon rules: when not connected, the empty image is always shown. When connected and
     * charging, the animation runs below 100 and the static full image shows at 100 or above. When
     * connected and not charging, the level image is chosen. Example: 100 while charging shows
     * full, and 99 while charging animates.
     */
    private fun updateBatteryIcon(batteryLevel: Int, isCharging: Boolean) {
        AppLog.i(TAG, "updateBatteryIcon: $batteryLevel% $isCharging")
        if (GadgetsBleManager.isDeviceConnected(deviceMac)) {
            if (isCharging) {
                if (batteryLevel < 100) showChargingAnimation() else updateBatteryIcon()
            } else {
                setBatteryIconLevel(batteryLevel)
                hideCaptureAnimation()
            }
        } else {
            binding.icBattery.setImageResource(SkinManager.img(R.mipmap.home_battery0))
            hideCaptureAnimation()
        }
    }

    private fun onVisualQaClick() {
        startMediaCapture(AiGlassesMediaCaptureAction.AI_VISUAL_QA, "QA")
    }

    fun updateDeviceUi() {
        // Redraws the header for deviceMac and sends a GET 0x16. When connected, it shows the
        // battery, syncs login info, runs first-connection setup once and checks for OTA updates.
        // When disconnected, it empties the battery, binds the stored home image and clears the
        // per-connection flags so the next connection repeats the setup.
        binding.homeDeviceName.text = getString(
            R.string.home_device_display_name,
            deviceName.ifBlank { getString(R.string.device_name) }
        )
        val isConnected = GadgetsBleManager.isDeviceConnected(deviceMac)
        binding.connectionStatus.text =
            getString(if (isConnected) R.string.connected else R.string.not_connected)
        binding.connectionStatus.setTextColor(
            SkinManager.resolveColor(
                requireContext(),
                if (isConnected) R.attr.skinTextPrimary else R.attr.skinTextSecondary
            )
        )
        binding.connectionStatus.setTypeface(null, Typeface.NORMAL)
        binding.icBluetooth.setImageResource(SkinManager.img(if (isConnected) R.mipmap.home_bt else R.mipmap.home_bt_01))
        queryBrConnectionStatus()
        if (isConnected) {
            val batteryLevel: Int = mViewModel.batteryLevel.value ?: 0
            val isCharging: Boolean = mViewModel.isCharging.value == true
            // A level of 0 is routed through requestBatteryStatus, which redraws from the same
            // cached values.
            if (batteryLevel > 0) {
                updateBatteryIcon(batteryLevel, isCharging)
            } else {
                requestBatteryStatus()
            }
            syncUserLoginInfo()
            if (!deviceReadyFlag) {
                AppLog.i(TAG, "检测到首次连接成功，同步初始状态指令 (0x0B 与 0x21)")
                mViewModel.queryDeviceFileCounts()
                requestMediaCaptureStatus()
                deviceReadyFlag = true
                loadProductAssets(false)
            }
            checkOtaUpdateOnHome()
        } else {
            updateBatteryIcon(0, false)
            val path: File? = ProductImagePaths.resolve(deviceMac, ProductImageScene.Home)
            ProductImageLoader.bindHome(binding.ivGlasses, path?.absolutePath)
            connectionTimestamp = null
            connectionTag = null
            deviceReadyFlag = false
            connectionSynced = false
        }
    }

    private fun onBrConnectionStatus(isConnected: Boolean, fromPush: Boolean) {
        // The cache is updated before the isAdded check. A true result shows the connected card
        // and stops polling. A false result starts or restarts the recheck loop, so a false push
        // during polling resets the backoff.
        brConnected = isConnected
        AppLog.i(TAG, "GET 0x16 BR状态: ${if (isConnected) "已连接" else "已断开"} (push=$fromPush)")
        if (!isAdded || view == null) return
        if (isConnected) {
            showBtConnectedState()
            brRecheckJob?.cancel()
            brRecheckJob = null
            return
        }
        scheduleBrConnectionUiRecheck()
    }

    private fun onBrConnectClick(view: View) {
        // Fast clicks are dropped. The glasses are told through notifyBrConnected, whose result is
        // only logged, and the pairing manager is asked to wait for the BR link to brAddress. UI
        // changes then come from the pairingStateListener callbacks.
        if (NoFastClickUtils.isFastClick()) return
        mViewModel.aiGlassesService.notifyBrConnected { connected, message ->
            onNotifyBrConnectedResult(connected, message)
        }
        pairingManager.beginAwaitBrConnection(brAddress)
    }

    /**
     * 根据设备能力动态构建功能卡片列表
     */
    internal fun refreshHomeFeatureList() {
        // Rebuilds the whole card list on every call and hands it to the adapter. Many LiveData
        // observers, device events and onResume call it, so each call must produce the same list
        // for the same inputs.
        if (!isAdded || view == null) {
            return
        }

        // The voice-wake button uses the stored MAC when no device is current, while the feature
        // sections below require deviceMac itself.
        val mac = deviceMac.ifEmpty { MySPUtils.getDeviceMac() }
        val voiceWakeSettingVisible = PreferenceHelper.getVoiceWakeSettingVisible(mac)
        binding.homeBtnQuickVoiceWake.isVisible = voiceWakeSettingVisible
        loadProductAssets(false)
        val mediaCaptureSupported =
            PreferenceHelper.getDeviceMediaCaptureSupported(deviceMac) && deviceMac.isNotEmpty()
        // When the device has reported its home features and has a MAC, its id set drives the
        // list; otherwise the default layout is used. HF-Ver defaults to 1 when nothing was
        // reported.
        val hasHomeFeatureInfo =
            PreferenceHelper.getDeviceHomeFeaturesSupported(deviceMac) && deviceMac.isNotEmpty()
        val supportedFeatureIds =
            if (hasHomeFeatureInfo) PreferenceHelper.getDeviceHomeFeatureIds(deviceMac) else null
        val featuresHfVer =
            if (hasHomeFeatureInfo) PreferenceHelper.getDeviceHomeFeaturesHfVer(deviceMac) else 1
        val displayItems = mutableListOf<HomeFeatureItem>()
        if (hasHomeFeatureInfo && supportedFeatureIds != null) {
            AppLog.i(
                TAG,
                "根据设备能力动态组装卡片列表" +
                        "(HF-Ver=0x${featuresHfVer.toString(16)}): $supportedFeatureIds"
            )

            // 快捷功能
            if (mediaCaptureSupported) {
                val quickItems = mutableListOf<HomeFeatureItem>()
                if (1 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 1,
                            titleResId = R.string.home_quick_ai_recognition,
                            iconResId = R.mipmap.home_ai_imagerecognition,
                            statusIconResId = SkinManager.img(R.mipmap.home_aiimagerecognition1),
                            captureAction = AiGlassesMediaCaptureAction.AI_VISION,
                            action = { onAiVisionQuickAction() }
                        )
                    )
                }
                if (2 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 2,
                            titleResId = R.string.take_photo,
                            iconResId = SkinManager.img(R.mipmap.home_takeaphoto),
                            statusIconResId = 0,
                            captureAction = AiGlassesMediaCaptureAction.PHOTO,
                            action = { onPhotoQuickAction() }
                        )
                    )
                }
                if (3 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 3,
                            titleResId = R.string.home_quick_recording,
                            iconResId = SkinManager.img(R.mipmap.home_recording),
                            statusIconResId = SkinManager.img(R.mipmap.home_recording1),
                            captureAction = AiGlassesMediaCaptureAction.AUDIO,
                            action = { onAudioQuickAction() }
                        )
                    )
                }
                if (4 in supportedFeatureIds) {
                    quickItems.add(
                        HomeFeatureItem.QuickCapture(
                            id = 4,
                            titleResId = R.string.record_video,
                            iconResId = SkinManager.img(R.mipmap.home_videorecording),
                            statusIconResId = SkinManager.img(R.mipmap.home_videorecording1),
                            captureAction = AiGlassesMediaCaptureAction.VIDEO,
                            action = { onVideoQuickAction() }
                        )
                    )
                }
                if (quickItems.isNotEmpty()) {
                    displayItems.add(HomeFeatureItem.Header(R.string.home_section_quick_functions))
                    displayItems.addAll(quickItems)
                    // Each section is padded to an even count with a Placeholder, so the next
                    // Header starts on a fresh row of the two-column grid. For example, three
                    // quick items get one placeholder.
                    if (quickItems.size % 2 != 0) {
                        displayItems.add(HomeFeatureItem.Placeholder)
                    }
                }
            }


            // AI 应用
            val aiItems = mutableListOf<HomeFeatureItem>().apply {
                if (32 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 32,
                        titleResId = R.string.home_func_xiaoqi_world,
                        descResId = R.string.home_func_xiaoqi_world_desc,
                        iconResId = SkinManager.img(R.mipmap.home_seeworld),
                        action = {
                            showFeatureDeveloping()
                        }
                    ))
                }
                if (33 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 33,
                        titleResId = R.string.voice_assistant_simultaneous_translation,
                        descResId = R.string.efficient_communication,
                        iconResId = SkinManager.img(R.mipmap.home_tstranslate),
                        action = { onTranslationEntryClick() }
                    ))
                }
                // Below HF-Ver 2, dialog translation is shown even when id 38 is missing; from
                // version 2 on, it requires the id. Cards 84 and 85 below follow the same rule.
                if (featuresHfVer < 2 ||
                    38 in supportedFeatureIds
                ) {
                    add(HomeFeatureItem.AppCard(
                        id = 38,
                        titleResId = R.string.home_func_dialog_translation,
                        descResId = R.string.home_func_dialog_translation_desc,
                        iconResId = SkinManager.img(R.mipmap.home_dialoguetranslation),
                        action = { startTranslationDialogDelayed() }
                    ))
                }
                if (34 in supportedFeatureIds) {
                    if(!CommonUtils.isForeign()){
                        add(HomeFeatureItem.AppCard(
                            id = 34,
                            titleResId = R.string.home_ai_conversation,
                            descResId = R.string.home_func_ai_dialogue_desc,
                            iconResId = SkinManager.img(R.mipmap.home_ai),
                            action = { startAiConversationActivity() }
                        ))
                    }
                }
                if (35 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 35,
                        titleResId = R.string.home_func_photo_translation,
                        descResId = R.string.home_func_photo_translation_desc,
                        iconResId = SkinManager.img(R.mipmap.home_phototranslation),
                        action = { onPhotoTranslationClick() }
                    ))
                }
                // An unset visual QA, call or payment switch counts as enabled, while an unset
                // live video switch counts as disabled.
                val enableVisualQa = mViewModel.enableVisualQa.value ?: true
                if (36 in supportedFeatureIds &&
                    enableVisualQa
                ) {
                    add(HomeFeatureItem.AppCard(
                        id = 36,
                        titleResId = R.string.home_func_visual_qa,
                        descResId = R.string.home_func_visual_qa_desc,
                        iconResId = SkinManager.img(R.mipmap.home_answerquestions),
                        action = { onVisualQaClick() }
                    ))
                }
                val webUrl = mViewModel.callUrl.value
                val navUrl = mViewModel.navigationUrl.value

                // 拨打电话链接不为空，并且不是海外版，则显示
                if (!webUrl.isNullOrBlank() && !CommonUtils.isForeign()) {
                    add(HomeFeatureItem.AppCard(
                        id = 39,
                        titleResId = R.string.home_func_make_call,
                        descResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_phonecall),
                        action = { startCallAiGuideDelayed(webUrl) }
                    ))
                }

                // 路线导航链接不为空，并且不是海外版，则显示
                if (!navUrl.isNullOrBlank() && !CommonUtils.isForeign()) {
                    add(HomeFeatureItem.AppCard(
                        id = 40,
                        titleResId = R.string.home_func_route_nav,
                        descResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_routenavigation),
                        action = { startRouteAiGuideDelayed(navUrl)}
                    ))
                }
                val brUrl =  mViewModel.silentSearchUrl.value
                if (!brUrl.isNullOrBlank()) {
                    add(HomeFeatureItem.AppCard(
                        id = 41,
                        titleResId = R.string.home_func_silent_search,
                        descResId = R.string.home_func_silent_search_desc,
                        iconResId = SkinManager.img(R.mipmap.home_silentsq),
                        action = { openAiGuideWebPageWhenReady(brUrl) }
                    ))
                }
            }

            if (aiItems.isNotEmpty()) {
                displayItems.add(HomeFeatureItem.Header(R.string.home_section_ai_apps))
                displayItems.addAll(aiItems)
                if (aiItems.size % 2 != 0) {
                    displayItems.add(HomeFeatureItem.Placeholder)
                }
            }

            // 功能应用
            val funcItems = mutableListOf<HomeFeatureItem>().apply {
                if (80 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 80,
                        titleResId = R.string.gesture_control,
                        descResId =  R.string.gesture_navigation,
                        iconResId = SkinManager.img(R.mipmap.home_gestures),
                        action = { openGestureOperationActivity() }
                    ))
                }
                if (81 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 81,
                        titleResId = R.string.recording_list,
                        descResId = R.string.recording_records,
                        iconResId = SkinManager.img(R.mipmap.home_sound),
                        action = { openRecordingsList() }
                    ))
                }
                if (82 in supportedFeatureIds) {
                    add(HomeFeatureItem.AppCard(
                        id = 82,
                        titleResId = R.string.home_func_find_glasses,
                        descResId = R.string.home_func_find_glasses_desc,
                        iconResId = SkinManager.img(R.mipmap.home_looking),
                        action = { startFindGlassesWhenReady() }
                    ))
                }
                val enableLiveVideo = mViewModel.enableLiveVideo.value ?: false
                // Live video needs id 83 plus either the server switch or the mock helper forcing
                // the card on.
                val mockLiveForceOpen = LiveStreamMockDebugHelper.isMockEnabled &&
                    LiveStreamMockDebugHelper.isForceHomeLiveFeatureEnabled
                if (83 in supportedFeatureIds &&
                    (enableLiveVideo || mockLiveForceOpen)
                ) {
                    add(HomeFeatureItem.AppCard(
                        id = 83,
                        titleResId = R.string.home_func_video_live,
                        descResId = R.string.home_func_video_live_desc,
                        iconResId = SkinManager.img(R.mipmap.home_livevideo),
                        action = {
                            onLiveVideoClicked()
                        }
                    ))
                }
                val enableAvCall = mViewModel.enableAvCall.value ?: true
                val canOpenAvCall =
                    featuresHfVer < 2 || 84 in supportedFeatureIds
                if (!CommonUtils.isForeign() && canOpenAvCall && enableAvCall) {
                    add(HomeFeatureItem.AppCard(
                        id = 84,
                        titleResId = R.string.home_func_av_call,
                        descResId = R.string.home_func_av_call_desc,
                        iconResId = SkinManager.img(R.mipmap.home_audioandvideocalls),
                        action = { openWeChat() }
                    ))
                }
                val enablePayment = mViewModel.enablePayment.value ?: true
                val canOpenPayment =
                    featuresHfVer < 2 || 85 in supportedFeatureIds
                if (!CommonUtils.isForeign() && canOpenPayment && enablePayment) {
                    add(HomeFeatureItem.AppCard(
                        id = 85,
                        titleResId = R.string.home_func_payment,
                        descResId = R.string.home_func_payment_desc,
                        iconResId = SkinManager.img(R.mipmap.home_alipay),
                        action = { openAlipay() }
                    ))
                }
            }
            if (funcItems.isNotEmpty()) {
                displayItems.add(HomeFeatureItem.Header(R.string.home_section_func_apps))
                displayItems.addAll(funcItems)
                if (funcItems.size % 2 != 0) {
                    displayItems.add(HomeFeatureItem.Placeholder)
                }
            }

        } else {
            // 协议未上报，使用默认配置
            AppLog.d(TAG, "使用默认功能卡片配置")
            // 只在支持媒体采集的设备才显示
            if (mediaCaptureSupported) {
                // Without reported ids, all four quick captures are added, and their even count
                // needs no placeholder. The AI and function sections below always get headers.
                displayItems.add(HomeFeatureItem.Header(R.string.home_section_quick_functions))
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 1,
                        titleResId = R.string.home_quick_ai_recognition,
                        iconResId = R.mipmap.home_ai_imagerecognition,
                        statusIconResId = SkinManager.img(R.mipmap.home_aiimagerecognition1),
                        captureAction = AiGlassesMediaCaptureAction.AI_VISION,
                        action = { onAiVisionQuickAction() }
                    )
                )
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 2,
                        titleResId = R.string.take_photo,
                        iconResId = SkinManager.img(R.mipmap.home_takeaphoto),
                        statusIconResId = 0,
                        captureAction = AiGlassesMediaCaptureAction.PHOTO,
                        action = { onPhotoQuickAction() }
                    )
                )
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 3,
                        titleResId = R.string.home_quick_recording,
                        iconResId = SkinManager.img(R.mipmap.home_recording),
                        statusIconResId = SkinManager.img(R.mipmap.home_recording1),
                        captureAction = AiGlassesMediaCaptureAction.AUDIO,
                        action = { onAudioQuickAction() }
                    )
                )
                displayItems.add(
                    HomeFeatureItem.QuickCapture(
                        id = 4,
                        titleResId = R.string.record_video,
                        iconResId = SkinManager.img(R.mipmap.home_videorecording),
                        statusIconResId = SkinManager.img(R.mipmap.home_videorecording1),
                        captureAction = AiGlassesMediaCaptureAction.VIDEO,
                        action = { onVideoQuickAction() }
                    )
                )
            }

            // 默认功能卡片
            var isForeign = CommonUtils.isForeign()
            val aiItems = mutableListOf<HomeFeatureItem>()
            aiItems.add(
                HomeFeatureItem.AppCard(
                    id = 33,
                    titleResId = R.string.voice_assistant_simultaneous_translation,
                    descResId = R.string.efficient_communication,
                    iconResId = SkinManager.img(R.mipmap.home_tstranslate),
                    action = { onTranslationEntryClick() }
                )
            )
            aiItems.add(
                HomeFeatureItem.AppCard(
                    id = 38,
                    titleResId = R.string.home_func_dialog_translation,
                    descResId = R.string.home_func_dialog_translation_desc,
                    iconResId = SkinManager.img(R.mipmap.home_dialoguetranslation),
                    action = { onDialogTranslationClick() }
                )
            )
            if (!isForeign) {
                // 海外版本隐藏掉AI功能
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 34,
                        titleResId = R.string.home_ai_conversation,
                        descResId = R.string.home_func_ai_dialogue_desc,
                        iconResId = SkinManager.img(R.mipmap.home_ai),
                        action = { openAiConversation() }
                    )
                )
            }
            aiItems.add(
                HomeFeatureItem.AppCard(
                    id = 35,
                    titleResId = R.string.home_func_photo_translation,
                    descResId = R.string.home_func_photo_translation_desc,
                    iconResId = SkinManager.img(R.mipmap.home_phototranslation),
                    action = { startPhotoTranslation() }
                )
            )

            val visualQaEnabled = mViewModel.enableVisualQa.value ?: true
            if (visualQaEnabled) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 36,
                        titleResId = R.string.home_func_visual_qa,
                        descResId = R.string.home_func_visual_qa_desc,
                        iconResId = SkinManager.img(R.mipmap.home_answerquestions),
                        action = { startVisualQaCapture() }
                    )
                )
            }

            val callWebUrl = mViewModel.callUrl.value
            val navigationUrl = mViewModel.navigationUrl.value

            // 拨打电话链接不为空，并且不是海外版，则显示
            if (!callWebUrl.isNullOrBlank() && !isForeign) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 39,
                        titleResId = R.string.home_func_make_call,
                        descResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_phonecall),
                        action = {
                            openMakeCallUrl(
                                callWebUrl
                            )
                        }
                    )
                )
            }

            // 路线导航链接不为空，并且不是海外版，则显示
            if (!navigationUrl.isNullOrBlank() && !isForeign) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 40,
                        titleResId = R.string.home_func_route_nav,
                        descResId = R.string.free_your_hands,
                        iconResId = SkinManager.img(R.mipmap.home_routenavigation),
                        action = { scheduleRouteNavUrl(navigationUrl) }
                    )
                )
            }
            val brUrl = mViewModel.silentSearchUrl.value
            if (!brUrl.isNullOrBlank()) {
                aiItems.add(
                    HomeFeatureItem.AppCard(
                        id = 41,
                        titleResId = R.string.home_func_silent_search,
                        descResId = R.string.home_func_silent_search_desc,
                        iconResId = SkinManager.img(R.mipmap.home_silentsq),
                        action = { scheduleBrUrlLoad(brUrl) }
                    )
                )
            }
            displayItems.add(HomeFeatureItem.Header(R.string.home_section_ai_apps))
            displayItems.addAll(aiItems)
            if (aiItems.size % 2 != 0) {
                displayItems.add(HomeFeatureItem.Placeholder)
            }

            val funcItems = mutableListOf<HomeFeatureItem>()
            funcItems.add(
                HomeFeatureItem.AppCard(
                    id = 80,
                    titleResId = R.string.gesture_control,
                    descResId =  R.string.gesture_navigation,
                    iconResId = SkinManager.img(R.mipmap.home_gestures),
                    action = { openGestureOperation() }
                )
            )
            funcItems.add(
                HomeFeatureItem.AppCard(
                    id = 81,
                    titleResId = R.string.recording_list,
                    descResId = R.string.recording_records,
                    iconResId = SkinManager.img(R.mipmap.home_sound),
                    action = { openRecordingsList() }
                )
            )
            val enableAvCall = mViewModel.enableAvCall.value ?: true
            val enablePayment = mViewModel.enablePayment.value ?: true
            if (!isForeign) {
                if (enableAvCall) {
                    funcItems.add(
                        HomeFeatureItem.AppCard(
                            id = 84,
                            titleResId = R.string.home_func_av_call,
                            descResId = R.string.home_func_av_call_desc,
                            iconResId = SkinManager.img(R.mipmap.home_audioandvideocalls),
                            action = { openWeChat() }
                        )
                    )
                }

                if (enablePayment) {
                    funcItems.add(
                        HomeFeatureItem.AppCard(
                            id = 85,
                            titleResId = R.string.home_func_payment,
                            descResId = R.string.home_func_payment_desc,
                            iconResId = SkinManager.img(R.mipmap.home_alipay),
                            action = { openAlipay() }
                        )
                    )
                }
            }
            displayItems.add(HomeFeatureItem.Header(R.string.home_section_func_apps))
            displayItems.addAll(funcItems)
            if (funcItems.size % 2 != 0) {
                displayItems.add(HomeFeatureItem.Placeholder)
            }
        }

        // 引导卡片
        val guideItems = mutableListOf<HomeFeatureItem>()
        // Guide banners span both columns, so they are not padded. The header is added only when
        // at least one guide URL exists.
        val aiGuideWebUrl = mViewModel.aiGuideUrl.value
        if (!aiGuideWebUrl.isNullOrBlank()) {
            guideItems.add(
                HomeFeatureItem.BannerCard(
                    id = 144,
                    imageResId = SkinManager.img(R.mipmap.home_aioperationguidance),
                    titleResId = R.string.ai_guide,
                    action = { openAiGuideHome(aiGuideWebUrl) }
                )
            )
        }
        val glassGuideWebUrl = mViewModel.glassGuideUrl.value
        if (!glassGuideWebUrl.isNullOrBlank()) {
            guideItems.add(
                HomeFeatureItem.BannerCard(
                    id = 145,
                    imageResId = R.mipmap.home_beginnerguide,
                    titleResId = R.string.home_func_beginner_guide,
                    action = { openBeginnerGuide(glassGuideWebUrl) }
                )
            )
        }
        if (guideItems.isNotEmpty()) {
            displayItems.add(HomeFeatureItem.Header(R.string.usage_tips))
            displayItems.addAll(guideItems)
        }

        // 更新适配器
        featureAdapter.setItems(displayItems)
        // The current display state is pushed again after setItems, so the new items show the
        // capture state.
        updateMediaCaptureState(resolveDisplayState())
    }

    /**
     * 等待 BR 检查完成，超时3秒后返回 null
     */
    private suspend fun awaitBrCheckResult(): BrCheckResult? {
        // Bridges the callback-based checkBrConnection into the polling coroutine. The first
        // result resumes it, a result after cancellation is ignored by the isActive check, and no
        // answer within 3000 ms yields null.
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
        // Resolves BR state in steps. No BLE MAC reports NO_ADDRESS. A cached true reports
        // CONNECTED without any I/O. Otherwise the BR address is looked up and its link state is
        // requested from the view model. onResult may be null for callers that do not wait, such
        // as resetLoadingState.
        if (deviceMac.isEmpty()) {
            AppLog.d(TAG, "当前BLE设备MAC地址为空，显示连接按钮")
            updateConnectionButton()
            onResult?.invoke(BrCheckResult.NO_ADDRESS)
            return
        }

        val cachedBrConnected = brConnected
        if (cachedBrConnected == true) {
            AppLog.i(TAG, "GET 0x16 已连接，隐藏连接按钮, card=GONE")
            showBtConnectedState()
            onResult?.invoke(BrCheckResult.CONNECTED)
            return
        }

        mViewModel.getBrMacAddress(deviceMac) { brMac ->
            val resolvedAddress = when {
                !brMac.isNullOrEmpty() -> brMac
                brAddress.isNotEmpty() -> brAddress
                else -> null
            }

            if (resolvedAddress == null) {
                AppLog.d(TAG, "暂无BR地址，显示连接按钮并继续等待 MAC/0x16")
                updateConnectionButton()
                onResult?.invoke(BrCheckResult.WAITING_ADDRESS)
                return@getBrMacAddress
            }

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

    private fun openGestureOperation() {
        ActivityUtils.startActivity(HomeGestureOperationActivity::class.java)
    }

    private fun openVoiceAssistant(view: View) {
        ActivityUtils.startActivity(HomeVoiceAssistantActivity::class.java)
    }

    private fun openAiGuideHome(from: String) {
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
        runIfDeviceConnected({
            AiGuideWebActivity.startFullUrl(
                requireContext(),
                url,
                getString(com.fenrozo.smartwatch.app.R.string.home_func_route_nav)
            )
        })
    }

    private fun scheduleBrUrlLoad(url: String) {
        runIfDeviceConnected({ openAiGuideWebPage(url) })
    }

    private fun updateMediaCaptureState(state: MediaCaptureUiState = mediaCaptureState) {
        // Defaults to the raw stored state; callers that want the aux-busy overlay pass
        // resolveDisplayState().
        featureAdapter.updateMediaCaptureUiState(state)
    }

    private fun onNotifyBrConnectedResult(success: Boolean, msg: String?) {
        AppLog.d(TAG, "notifyBrConnected sent: success=$success, msg=$msg")
    }

    private fun setBtStatus(connected: Boolean?) {
        // Both overloads ignore their value and rebuild the feature list; they serve as the
        // charging and battery-level observers.
        refreshHomeFeatureList()
    }

    private fun setBtStatus(count: Int?) {
        refreshHomeFeatureList()
    }

    private fun onVideoGuideUrlChanged(url: String?) {
        AppLog.d(TAG, "视频引导页 URL 更新: len=${url?.length ?: 0}")
        refreshHomeFeatureList()
    }

    private fun onSilentSearchUrlChanged(url: String?) {
        AppLog.d(TAG, "无声搜题 URL 更新: len=${url?.length ?: 0}")
        refreshHomeFeatureList()
    }

    private fun onFeatureUrlChanged(url: String?) {
        refreshHomeFeatureList()
    }

    private fun onExtraFeatureUrlChanged(url: String?) {
        refreshHomeFeatureList()
    }

    /**
     * 检查并显示首页引导
     * 如果用户已完成全部引导，不再显示
     */
    private fun checkAndShowHomeGuide() {
        // 检查是否已完成全部引导
        if (DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.ALWAYS_SHOW_HOME_GUIDE) ||
            !PreferenceHelper.getHomeGuideAllShown()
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

                if (guideStepManager != null) {
                    AppLog.d(TAG, "checkAndShowGuide (delayed): 引导已在进行中，跳过")
                    return@postDelayed
                }

                // The manager is created only after a 500 ms post and a second null check, so two
                // quick resumes cannot start two guides. Finishing all steps stores the shown flag
                // and clears the field.
                val manager = GuideStepManager(
                    fragment = this@HomeDeterminationFragment,
                    onAllStepsCompleted = {
                        // 引导完成
                        PreferenceHelper.setHomeGuideAllShown(true)
                        guideStepManager = null
                    }
                )
                guideStepManager = manager

                // 添加引导步骤
                manager.apply {
                    // 第1步：语音唤醒（固定位置）
                    // 如果语音唤醒被屏蔽，则跳过第1步引导，依次顺延
                    if (binding.homeBtnQuickVoiceWake.isVisible) {
                        // Steps are added only for targets present now. Step 2 finds its card
                        // lazily and checks that it still exists, because the list can be rebuilt
                        // before the step is shown.
                        addStep(
                            GuideStep(
                                stepIndex = 1,
                                targetView = binding.homeBtnQuickVoiceWake,
                                guideText = getString(com.fenrozo.smartwatch.app.R.string.guide_tip1),
                                scrollView = binding.homeScrollView
                            )
                        )
                    }

                    // 第2步：功能卡片80（如果启用），依次顺延为第2步
                    if (hasAppCard(80)) {
                        addStep(
                            GuideStep(
                                stepIndex = 2,
                                targetViewProvider = { findFeatureView(80) },
                                guideText = getString(com.fenrozo.smartwatch.app.R.string.guide_tip2),
                                scrollView = binding.homeScrollView,
                                viewValidator = { hasAppCard(80) }
                            )
                        )
                    }
                }

                // With no target available, the manager is dropped so a later resume can try
                // again.
                if (manager.hasSteps()) {
                    manager.start()
                } else {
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
        // Visibility comes from the event override when one is given, otherwise from the stored
        // per-device setting. The image follows isWifiConnected, with null treated as
        // disconnected.
        if (!isAdded || view == null) {
            return
        }

        val mac = deviceMac.ifEmpty { MySPUtils.getDeviceMac() }
        val wifiVisible = wifiVisibleOverride
                ?: PreferenceHelper.getGlassesWifiSettingVisible(mac)

        // 根据设备设置控制WiFi图标的显示状态
        binding.icWifi.visibility = if (wifiVisible) View.VISIBLE else View.GONE

        // 从 ViewModel 获取 LiveData 的值（null 表示未初始化）
        val isConnected = mViewModel.isWifiConnected.value ?: false
        if (isConnected) {
            // 连接状态：显示已连接图标
            binding.icWifi.setImageResource(SkinManager.img(com.fenrozo.smartwatch.app.R.mipmap.home_wifi))
            binding.icWifi.imageTintList = null
        } else {
            // 未连接状态：显示未连接图标
            binding.icWifi.setImageResource(SkinManager.img(com.fenrozo.smartwatch.app.R.mipmap.home_wifi_01))
            binding.icWifi.imageTintList = null
        }
    }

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
        // Overload that takes a known result. Either the given flag or a cached true counts as
        // connected. Only when both say no is the address marked disconnected in the pairing
        // manager and the connect button shown.
        AppLog.i(TAG, "当前BR连接状态检查: 设备=${brAddress}, 已连接=${isConnected}")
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
        // The local debug bypass lets actions run with no device. Otherwise the connect prompt is
        // toasted and the optional failAction runs.
        if ((deviceMac.isNotEmpty() && GadgetsBleManager.isDeviceConnected(deviceMac)) ||
            DebugManager.isLocalFeatureDeviceCheckBypassed()
        ) {
            successAction()
            return
        }
        showToastIfActive(getString(R.string.please_connect_device))
        failAction?.invoke()
    }

    private fun loadProductAssets(onResume: Boolean) {
        // A disconnected device loads nothing on either path. The resume path skips loading once
        // the product package for this MAC is ready.
        if (deviceMac.isEmpty()) return
        val isDeviceConnected = com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager.isDeviceConnected(deviceMac)
        if (isDeviceConnected) {
            if (onResume) {
                if (ProductImagePaths.isPackageReady(deviceMac)) return
            } else {
                // The non-resume path loads at most once per connection. The flag is set
                // before loading, so a failed load is not retried from here, and a disconnected
                // call returns earlier without using it up.
                if (connectionSynced) return
                connectionSynced = true
            }
            mViewModel.loadProductImage(deviceMac)
            mViewModel.loadCachedGlassGuideVideo(deviceMac)
        }
    }

    private fun setupRectangleAnimation() {
        // Sets up the charging bars once per view: up to five square-spaced rectangles rising from
        // bottom to top over 3000 ms.
        rectangleAnimationView = binding.rectangleAnimationView
        rectangleAnimationView.setAnimationMode(RectangleAnimationView.AnimationMode.BOTTOM_TO_TOP)
        rectangleAnimationView.setAnimationColor(SkinManager.resolveColor(requireContext(), R.attr.skinTextPrimary))
        rectangleAnimationView.setAnimationDuration(3000)
        rectangleAnimationView.setMaxRectangles(5)
        rectangleAnimationView.setCornerRadius(5f)
        rectangleAnimationView.setRectangleSpacing(0f)
    }

    private fun isAiVisionCaptureActive(state: MediaCaptureUiState): Boolean {
        return state.isActive &&
            AiGlassesMediaCaptureAction.fromCaptureCode(state.action) ==
            AiGlassesMediaCaptureAction.AI_VISION
    }

    private fun getCaptureActionLabel(action: AiGlassesMediaCaptureAction): String {
        // The when covers every action, so adding an enum value stops compilation until it has a
        // label.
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
        // The silent OTA check runs only with a MAC and a name, a live BLE link, and when the
        // global silent-check session allows another attempt.
        val mac = deviceMac
        val name = deviceName
        if (mac.isEmpty() || name.isEmpty()) {
            return
        }
        val isConnected = GadgetsBleManager.isDeviceConnected(mac)
        if (!isConnected) {
            return
        }
        if (!GlobalStateManager.getInstance().otaSilentCheckSession.canAttempt()) {
            return
        }
        AppLog.i(TAG, "进入首页，检测OTA升级 - MAC: $mac, Name: $name")
        otaUpgradeUiHelper.checkOtaUpdateSilentHome(mac, name)
    }

    private fun openGlassesSettings(view: View?) {
        val intent = Intent(requireActivity(), HomeGlassesSettingsActivity::class.java).apply {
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
        // Fast clicks are dropped. The conflict check runs only when idle and no progress reports
        // an import. The state then picks pause, full import or resume, with a null state treated
        // as IDLE.
        if (NoFastClickUtils.isFastClick()) return
        if (homeDeviceImportViewModel.importStateLiveData.value == FtpViewModel.ImportState.IDLE) {
            val progress = homeDeviceImportViewModel.importProgress.value
            if (progress == null || !progress.isImporting) {
                val conflict = DeviceCaptureConflictHelper.checkImportConflict()
                if (conflict != null) {
                    FtpExceptionToastHelper.showSmartToast(requireContext(), conflict.ftpException)
                    return
                }
            }
        }
        when (homeDeviceImportViewModel.importStateLiveData.value ?: FtpViewModel.ImportState.IDLE) {
            FtpViewModel.ImportState.IMPORTING -> homeDeviceImportViewModel.pauseImport()
            FtpViewModel.ImportState.IDLE -> homeDeviceImportViewModel.triggerFullDeviceImport()
            FtpViewModel.ImportState.PAUSED -> homeDeviceImportViewModel.resumeImport()
        }
    }

    private fun onAiVisionQuickAction() {
        toggleMediaCapture(AiGlassesMediaCaptureAction.AI_VISION)
    }

    private fun onPhotoQuickAction() {
        if (NoFastClickUtils.isFastClick()) return
        toggleMediaCapture(AiGlassesMediaCaptureAction.PHOTO)
    }

    private fun onAudioQuickAction() {
        toggleMediaCapture(AiGlassesMediaCaptureAction.AUDIO)
    }

    private fun onVideoQuickAction() {
        toggleMediaCapture(AiGlassesMediaCaptureAction.VIDEO)
    }

    private fun showFeatureDeveloping() {
        AppToast.normal(getString(R.string.feature_developing))
    }

    private fun openSimultaneousTranslation() {
        val ctx = context ?: return
        val cached = SimultaneousTranslationTokenManager.getCachedToken(ctx)
        val hasLangCodes = SimultaneousTranslationLangRegistry.sourceCodes().isNotEmpty()
        // The waiting dialog is skipped only when the cached token is usable and the language
        // registry already has source codes; otherwise CredentialRefreshFlow fetches the token (and with it the
        // language registry).
        if (cached != null && cached.isUsable() && hasLangCodes) {
            AppLog.i("HomeDeterminationFragment", "凭证与语言配置均有效，0秒直接进入同传页面")
            ActivityUtils.startActivity(HomeVoiceAssistantSimultaneousTranslationActivity::class.java)
            return
        }
        // The waiting dialog stays up while CredentialRefreshFlow runs in the fragment's lifecycle
        // scope, which cancels it if the fragment is destroyed.
        DialogHelper.showCustomWaitingDialog(requireActivity(), getString(R.string.simultaneous_translation_tips4))
        lifecycleScope.launch {
            CredentialRefreshFlow(cached, this@HomeDeterminationFragment, ctx).step()
        }
    }

    override fun immersionBarEnabled(): Boolean {
        return false
    }

    override fun initData(savedInstanceState: Bundle?) {
        // The OTA host reports active only while attached to an activity that is neither finishing
        // nor destroyed, and its toasts go through showToastIfActive.
        val otaHost = object : OtaUpgradeUiHelper.OtaHost {
            override fun getOtaContext(): Context {
                return requireContext()
            }

            override fun isHostActive(): Boolean {
                return isAdded && activity != null &&
                    !requireActivity().isFinishing &&
                    !requireActivity().isDestroyed
            }

            override fun showToast(message: String) {
                showToastIfActive(message)
            }
        }
        otaUpgradeUiHelper = OtaUpgradeUiHelper(otaHost, wiFiViewModel, viewLifecycleOwner)
        featureAdapter = HomeFeatureAdapter()
        val layoutManager = GridLayoutManager(context, 2)
        // Headers and banner cards span the full row; other items take one column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (featureAdapter.getItem(position)) {
                    is HomeFeatureItem.Header -> 2
                    is HomeFeatureItem.BannerCard -> 2
                    else -> 1
                }
            }
        }
        binding.rvHomeFeatures.layoutManager = layoutManager
        binding.rvHomeFeatures.adapter = featureAdapter
        if (SkinManager.isLight()) {
            binding.homeScrollView.setBackgroundColor(Color.TRANSPARENT)
            binding.homeScrollView.getChildAt(0)?.setBackgroundColor(Color.TRANSPARENT)
            // The light skin draws under the status bar, so the header's top padding becomes the
            // status bar height plus 10 dp. At density 3.0, that is the bar height plus 30 px.
            val sbHome = ImmersionBar.getStatusBarHeight(this)
            val padHome = (10 * resources.displayMetrics.density).toInt()
            binding.headerSection.setPaddingRelative(
                binding.headerSection.paddingStart,
                sbHome + padHome,
                binding.headerSection.paddingEnd,
                binding.headerSection.paddingBottom
            )
        }
        // Capture observers are registered after the adapter exists, because their first delivery
        // calls updateMediaCaptureState on it.
        observeMediaCaptureStatus()
        observeVisionAuxBusy()
        binding.root.post {
            checkAdded()
        }
        // Changes in device state restart the current-device collector through updateDeviceStatus.
        mViewModel._isCurrentDeviceConnected.observe(this) {
            onDeviceStatusChanged(it)
        }
        mViewModel.isCharging.observe(this) {
            setBtStatus(it)
        }
        mViewModel.batteryLevel.observe(this) {
            setBtStatus(it)
        }
        mViewModel.glassGuideUrl.observe(this) {
            onVideoGuideUrlChanged(it)
        }
        mViewModel.silentSearchUrl.observe(this) {
            onSilentSearchUrlChanged(it)
        }
        mViewModel.callUrl.observe(this) {
            onFeatureUrlChanged(it)
        }
        mViewModel.navigationUrl.observe(this) {
            onExtraFeatureUrlChanged(it)
        }
        // Each URL and switch observer rebuilds the feature list, and several may fire at
        // registration with their current values.
        mViewModel.buttonTouchUrl.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.wakeupVoiceAssistantUrl.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.mobileShortcutUrl.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.aiGuideUrl.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.enableVisualQa.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.enableLiveVideo.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.enableAvCall.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.enablePayment.observe(this) {
            refreshHomeFeatureList()
        }
        mViewModel.isWifiConnected.observe(this) {
            onWifiConnectionStateChanged(it)
        }
        // deviceMac is passed as a lambda, so each evaluation uses the field's current value.
        ProductImageUiHelper.observeSceneImage(
            viewLifecycleOwner,
            binding.ivGlasses,
            ProductImageScene.Home,
            { deviceMac },
            SkinManager.img(R.mipmap.home_rendering)
        )
        observeDebugStates()
        updateDeviceStatus()
        // The total file count and every import signal redraw the new-files card; the count
        // observer also stores the new total first.
        GlobalStateManager.instance.getTotalFileCount().observe(this) {
            totalFileCount = it
            updateNewFilesCard()
        }
        homeDeviceImportViewModel.importProgress.observe(this) {
            updateNewFilesCard()
        }
        homeDeviceImportViewModel.importStateLiveData.observe(this) {
            updateNewFilesCard()
        }
        homeDeviceImportViewModel.showHomeImportCompletedBanner.observe(this) {
            updateNewFilesCard()
        }
        DeviceImportSession.homeFullImportActive.observe(this) {
            updateNewFilesCard()
        }
        DeviceImportSession.globalImportRunning.observe(this) {
            updateNewFilesCard()
        }
        homeDeviceImportViewModel.pauseDialogState.observe(this) {
            onPauseDialogStateChanged(it)
        }
        homeDeviceImportViewModel.ftpException.observe(this) {
            onFtpException(it)
        }
        homeDeviceImportViewModel.hotspotFallbackChoice.observe(this) {
            onHotspotFallbackChoice(it)
        }
        binding.btConnectionBtn.setOnClickListener {
            onBrConnectClick(it)
        }
        setupRectangleAnimation()
    }

    override fun initImmersionBar() {
        if (SkinManager.isLight()) {
            activity?.let {
                ImmersionBar.with(it)
                    .keyboardEnable(true)
                    .transparentStatusBar()
                    .statusBarDarkFont(true)
                    .navigationBarColorInt(
                        SkinManager.resolveColor(
                            it,
                            R.attr.skinTabBarBg
                        )
                    )
                    .navigationBarDarkIcon(true)
                    .fitsSystemWindows(false)
                    .init()
            }
        }
    }

    override fun initListener() {
        binding.apply {
            btnNewDevice.setOnClickListener {
                openScanningDevices(it)
            }
            homeBtnQuickVoiceWake.setOnClickListener {
                openVoiceAssistant(it)
            }
            homeBtnMenu.setOnClickListener {
                openDeviceManagement(it)
            }
            homeBtnSettings.setOnClickListener {
                openGlassesSettings(it)
            }

            btnHomeNewFilesImport.setOnClickListener { view ->
                onImportButtonClick(view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pairing registration and the battery cache loads happen before the view exists;
        // onDestroy releases the listener.
        super.onCreate(savedInstanceState)
        initBluetoothPairing()
        mViewModel.loadChargingStatus()
        mViewModel.loadBatteryLevel()
    }

    override fun onDestroy() {
        // Dismisses the fallback dialog, cancels the pending job and releases the pairing
        // listener. It stops the charging animation if binding exists, and destroys the OTA helper
        // only if initData created it.
        super.onDestroy()
        hotspotFallbackDialog?.dismiss()
        hotspotFallbackDialog = null
        pendingJob?.cancel()
        pairingManager.releaseForPage(pairingStateListener)
        if (isBindingInitialized()) {
            hideCaptureAnimation()
        }
        if (this::otaUpgradeUiHelper.isInitialized) {
            otaUpgradeUiHelper.destroy()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConfigEvent(event: AIGlassesDeviceConfigEvent) {
        // Events for other devices are ignored. The event's Wi‑Fi visibility overrides the stored
        // value for this redraw.
        if (!isAdded || !BluetoothManager.getInstance().isCurrentDevice(event.macAddress)) {
            return
        }
        updateWifiIcon(event.glassesWifiSettingVisible)

        refreshHomeFeatureList()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceFullImportCompleted(event: DeviceFullImportCompletedEvent) {
        if (!isAdded) return
        // Marks the import complete, re-queries file counts, redraws the card and restarts BR
        // polling. 3500 ms later, handleImportCompletedBanner consumes the flag.
        fullImportCompleted = true
        mViewModel.queryDeviceFileCounts()
        updateNewFilesCard()
        scheduleBrConnectionUiRecheck()
        binding.root.postDelayed({ handleImportCompletedBanner() }, 3500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeFeaturesEvent(event: AIGlassesHomeFeaturesEvent) {
        if (!isAdded) return
        refreshHomeFeatureList()
    }

    override fun onMessageEvent(event: Any?) {
        when (event) {
            is AIGlassesDeviceConfigEvent -> {
                onDeviceConfigEvent(event)
            }
            is AIGlassesBRConnectionStatusEvent -> {
                // BR status pushes are ignored when there is no current device. A push with no MAC
                // is applied to the current device.
                if (deviceMac.isEmpty()) return
                val eventMac = event.macAddress
                if (eventMac == null || eventMac.isEmpty() ||
                    BluetoothManager.getInstance().isCurrentDevice(eventMac)
                ) {
                    onBrConnectionStatus(event.isConnected, true)
                }
            }
            is ClassicBluetoothBindEvent -> {
                handleClassicBluetoothBindEvent(event)
            }
            is BatteryEvent -> {
                AppLog.i(TAG, "onMessageEvent: 电量更新 = ${event.battery}")
                // Battery events for any other device only log.
                if (BluetoothManager.getInstance().isCurrentDevice(event.macAddress)) {
                    updateBatteryLevel(event.battery, event.isCharging)
                } else {
                    AppLog.i(TAG, "onMessageEvent: 不是当前设备的电量，不更新")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // The running guide is skipped and dropped, so checkAndShowHomeGuide can start a new one
        // on the next resume. If the pairing manager cancels a pending BR wait, the button returns
        // to the connect state.
        guideStepManager?.skip()
        guideStepManager = null
        if (pairingManager.cancelAwaitBrConnection() && isAdded && isBindingInitialized()) {
            binding.cardBtConnection.visibility = View.VISIBLE
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 1002 is the code passed to requestWifiPermissions in onLiveVideoClicked. A denial offers
        // to open the app's details settings page.
        if (requestCode == 1002) {
            if (PermissionHelper.checkWifiPermissionResult(grantResults)) {
                AppLog.i(TAG, "视频直播 Wi-Fi/位置权限申请成功，继续开启热点流程")
                startLiveVideoHotspotFlow()
            } else {
                AppLog.w(TAG, "视频直播 Wi-Fi/位置权限申请被拒绝")
                DialogHelper.showConfirmCancelDialog(
                    requireContext(),
                    getString(R.string.live_video_title),
                    PermissionHelper.getWifiPermissionRationaleText(),
                    getString(R.string.go_to_settings),
                    getString(R.string.cancel),
                    object : DialogHelper.OnDialogActionListener {
                        override fun onCancel() {}

                        override fun onConfirm() {
                            try {
                                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                                    data = Uri.fromParts("package", requireContext().packageName, null)
                                }
                                startActivity(intent)
                            } catch (e: Exception) {
                                AppLog.e(TAG, "打开应用设置页失败", e)
                            }
                        }
                    }
                )
            }
        }
    }

    override fun onResume() {
        // Order on resume: status bar, guide video, device refresh if connected, feature list,
        // import sync and Wi‑Fi auto-retry, file card, guide, BR polling, then capture status. The
        // baseline is set only once, from the first total read.
        super.onResume()
        if (SkinManager.isLight()) {
            initImmersionBar()
        }
        AppLog.i(TAG, "onResume: ${GadgetsBleManager.isDeviceConnected(deviceMac)}")

        val mac: String? = if (deviceMac.isEmpty()) MySPUtils.getDeviceMac() else deviceMac
        if (mac!!.isNotEmpty()) {
            mViewModel.loadCachedGlassGuideVideo(mac)
        }
        if (GadgetsBleManager.isDeviceConnected(deviceMac)) {
            updateDeviceUi()
            loadProductAssets(onResume = true)
            mViewModel.queryDeviceFileCounts()
        }
        refreshHomeFeatureList()
        homeDeviceImportViewModel.syncOngoingImportUi()
        homeDeviceImportViewModel.checkWifiAndAutoRetry()

        // 返回首页时重新读取文件数，并更新新文件弹窗。
        totalFileCount = GlobalStateManager.getInstance().getCurrentTotalFileCount()
        if (baselineFileCount < 0) baselineFileCount = totalFileCount
        updateNewFilesCard()
        checkAndShowHomeGuide()
        scheduleBrConnectionUiRecheck()
        requestMediaCaptureStatus()
    }

    private var deviceStatusJob: Job? = null

    fun updateDeviceStatus() {
        deviceStatusJob?.cancel()
        deviceStatusJob = lifecycleScope.launch {
            // Each call replaces the previous collector; the new one runs until the fragment's
            // lifecycle scope is cancelled.
            val collector = BluetoothDeviceCollector(this@HomeDeterminationFragment)
            GadgetsBleManager.getCurrentDeviceFlow().collect { device ->
                collector.emit(device)
                // Only emissions for the current MAC, compared ignoring case, redraw the UI and
                // load assets; other or null devices are just logged. The collector sees every
                // emission first.
                if (device != null && device.macAddress.equals(deviceMac, true)) {
                    updateDeviceUi()
                    if (GadgetsBleManager.isDeviceConnected(deviceMac)) {
                        loadProductAssets(onResume = true)
                        mViewModel.queryDeviceFileCounts()
                    }
                } else {
                    AppLog.d(TAG, "onBLEGattState: 断开连接-->${device?.macAddress}")
                }
            }
        }
    }

    /** 经典蓝牙绑定信息查询结束后，按 BR 实际状态刷新连接入口。 */
    internal fun resetLoadingState() {
        // Calls the check with no callback, so only the card and the button change.
        checkBrConnection()
    }
}
