package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.view.View
import androidx.fragment.app.activityViewModels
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
import com.fenrozo.smartwatch.app.manager.OtaUpgradeSessionManager
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureAdapter
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureItem
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeviceImportViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.utils.GuideStepManager
import com.fenrozo.smartwatch.app.utils.OtaUpgradeUiHelper
import com.fenrozo.smartwatch.app.view.RectangleAnimationView
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import kotlinx.coroutines.Job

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
    private var lastCaptureAction: AiGlassesMediaCaptureAction? = null
    private var hotspotFlowStarted: Boolean = false

    // 动画View
    private lateinit var rectangleAnimationView: RectangleAnimationView

    // BR连接检查Job
    private var brRecheckJob: Job? = null

    // BR连接状态标志
    private var brConnected: Boolean? = null
    private var lastBrQueryMillis = 0L

    // 导入状态
    private var importState: FtpViewModel.ImportState? = null

    // Hotspot 连接回退选择弹窗
    private var hotspotFallbackDialog: HotspotFallbackChoiceDialog? = null

    // 功能列表Adapter
    private lateinit var featureAdapter: HomeFeatureAdapter

    // 上次上报的值
    private var lastReportedValue: Long? = null
    private var lastReportedText: String? = null

    // 调试标志
    private var isBatteryDebugVisible = false

    // 连接后同步标志
    private var firstConnectSyncDone = false
    private var deviceReadyFlag = false

    // OTA升级相关
    private lateinit var otaUpgradeUiHelper: OtaUpgradeUiHelper

    // 导入完成标志
    private var fullImportCompleted = false

    // 设备MAC地址
    var mac = ""
    var name = ""
    var brAddress: String = ""

    companion object

    // HomeDeviceImportViewModel - 共享导入逻辑
    private val homeDeviceImportViewModel: HomeDeviceImportViewModel by activityViewModels()

    // WiFiViewModel - 共享WiFi相关逻辑
    private val wiFiViewModel: WiFiViewModel by activityViewModels()

    // 总文件数.
    private var totalFileCount: Int = GlobalStateManager.instance.currentTotalFileCount

    /** 采集基线；-1 表示尚未读取到有效数量。 */
    private var baselineFileCount: Int = -1

    private var mediaCaptureState: MediaCaptureUiState = MediaCaptureUiState()
    private var lastCapturePhase: Int = -1

    // 蓝牙配对管理器
    private val pairingManager = BluetoothPairingManager.instance

    /**
     * 蓝牙配对状态监听器
     */
    private val pairingStateListener = object : BluetoothPairingManager.PairingStateListener {
        override fun onPairingStarted() {
            // Every callback returns early when the fragment is not added, because getString needs
            // an attached context and would throw otherwise.
            if (!isAdded) return
            // 更新UI
            binding.btConnectionBtn.isEnabled = false
            binding.btConnectionBtn.text = getString(R.string.classic_bluetooth_pairing)
        }

        // The button stays disabled until a connected, disconnected, timeout or pairing result
        // callback enables it again.
        override fun onBRConnecting(macAddress: String) {
            if (!isAdded) return
            AppLog.d(TAG, "BR设备正在连接: $macAddress")
            binding.btConnectionBtn.isEnabled = false
            binding.btConnectionBtn.text = getString(R.string.connecting_txt)
            showToast2(getString(R.string.bluetooth_pairing_manager_attempting_connection))
        }

        override fun onBRConnected(macAddress: String) {
            // This is logged before the isAdded check, so the callback shows in the log even when
            // no UI update follows.
            AppLog.d(TAG, "onBRConnected 回调被触发: $macAddress, isAdded=$isAdded, isResumed=$isResumed")
            if (!isAdded) {
                AppLog.w(TAG, "Fragment 未附加，跳过UI更新: $macAddress")
                return
            }
            AppLog.d(TAG, "BR设备已连接，更新UI: $macAddress")
            // The UI update is posted to the view, so the fragment can detach before it runs.
            // isAdded is checked again inside, and if there is no view the update is skipped and
            // only logged.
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

        // A disconnect shows the connection card again and refreshes the device UI.
        override fun onBRDisconnected(macAddress: String) {
            if (!isAdded) return
            AppLog.d(TAG, "BR设备已断开: $macAddress")
            binding.cardBtConnection.visibility = View.VISIBLE
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            updateDeviceUi()
        }

        // A timeout restores the card and button the same way as a disconnect, but does not call
        // updateDeviceUi.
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

            // The button is re-enabled at once and does not wait for the delayed BR check.
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            showToast2(getString(R.string.classic_bluetooth_pairing_success))
        }

        override fun onPairingFailed(macAddress: String, reason: String) {
            if (!isAdded) return
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            binding.cardBtConnection.visibility = View.VISIBLE
            showToast2(getString(R.string.pairing_failed_with_reason, reason))
        }

        override fun onPairingTimeout(macAddress: String) {
            if (!isAdded) return
            binding.btConnectionBtn.isEnabled = true
            binding.btConnectionBtn.text = getString(R.string.connect)
            binding.cardBtConnection.visibility = View.VISIBLE
            showToast2(getString(R.string.pairing_timeout_please_retry))
        }

        override fun onPairingInProgress() {
            if (!isAdded) return
            showToast2(getString(R.string.classic_bluetooth_pairing_in_progress))
            binding.btConnectionBtn.isEnabled = false
            binding.btConnectionBtn.text = getString(R.string.classic_bluetooth_pairing)
        }
    }

    /**
     * 在RecyclerView的当前布局中查找指定功能卡片对应的View
     */
    private fun findFeatureView(featureId: Int): View? {
        // This returns null when no HomeFeatureAdapter is set.
        val adapter = binding.rvHomeFeatures.adapter as? HomeFeatureAdapter ?: return null
        for (position in 0 until adapter.itemCount) {
            val item = adapter.getItem(position)
            if (item is HomeFeatureItem.AppCard && item.id == featureId) {
                // Only the first card with a matching id is used. findViewByPosition returns null
                // when that position is not laid out, for example when it is scrolled off screen.
                return binding.rvHomeFeatures.layoutManager?.findViewByPosition(position)
            }
        }
        return null
    }

    private fun observeDebugStates() {
        // The emitted states are ignored, and visibility is read again from DebugManager on each
        // change.
        DebugManager.debugStatesLiveData.observe(this) { states ->
            setBatteryPercentVisible(
                DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.BATTERY_DEBUG)
            )
        }
        // The current debug state is applied now instead of waiting for the observer to fire.
        setBatteryPercentVisible(
            DebugManager.isDebugFeatureEnabled(DebugManager.DebugFeature.BATTERY_DEBUG)
        )
    }
}
