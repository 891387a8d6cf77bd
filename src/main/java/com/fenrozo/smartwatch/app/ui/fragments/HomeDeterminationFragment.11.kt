package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBRConnectionStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ClassicBluetoothBindEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.GuideStepManager
import com.fenrozo.smartwatch.app.utils.MySPUtils
import com.fenrozo.smartwatch.app.utils.PermissionHelper
import kotlinx.coroutines.launch

@SuppressLint("SetTextI18n")
class HomeDeterminationFragment : BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {
    companion object

    private var guideStepManager: GuideStepManager? = null
    private var deviceMac: String = ""
    private val pairingManager = BluetoothPairingManager.getInstance()

    /**
     * Read once when the fragment is created and read again on every resume.
     */
    private var totalFileCount = GlobalStateManager.getInstance().getCurrentTotalFileCount()

    // File count seen on the first resume; -1 until then
    private var baselineFileCount = -1

    override fun onMessageEvent(event: Any?) {
        when (event) {
            is AIGlassesDeviceConfigEvent -> {
                onDeviceConfigEvent(event)
            }
            is AIGlassesBRConnectionStatusEvent -> {
                // Connection-status events are ignored until a device address is known for this
                // fragment.
                if (deviceMac.isEmpty()) return
                val eventMac = event.macAddress
                // An event without a MAC address is treated as belonging to the current device;
                // one with a MAC counts only if it matches the current device.
                if (eventMac == null || eventMac.isEmpty() ||
                    BluetoothManager.getInstance().isCurrentDevice(eventMac)
                ) {
                    onBrConnectionStatus(event.isConnected, true)
                }
            }
            is ClassicBluetoothBindEvent -> {
                onClassicBluetoothBind(event)
            }
            is BatteryEvent -> {
                AppLog.i(TAG, "onMessageEvent: 电量更新 = ${event.battery}")
                // Battery updates from any device other than the current one are logged and
                // dropped.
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
        // The guide is skipped and released on pause so a half-shown guide is not kept across
        // pauses.
        guideStepManager?.skip()
        guideStepManager = null
        // The connect button is restored only when a pending wait was actually cancelled and the
        // view binding still exists. Otherwise the card is left as it is.
        if (pairingManager.cancelAwaitBrConnection() && isAdded && isBindingInitialized) {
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
        // 1002 is the request code for the Wi-Fi/location permissions needed by the live-video
        // hotspot flow.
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
                            // Starting the settings screen can throw if nothing handles the
                            // intent. The failure is only logged.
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
        super.onResume()
        if (SkinManager.isLight()) {
            initImmersionBar()
        }
        AppLog.i(TAG, "onResume: ${GadgetsBleManager.isDeviceConnected(deviceMac)}")

        // Falls back to the saved device MAC when this fragment has no address yet. Nothing is
        // loaded if both are empty.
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
        getHomeDeviceImportViewModel().syncOngoingImportUi()
        getHomeDeviceImportViewModel().checkWifiAndAutoRetry()

        // 返回首页时重新读取文件数，并更新新文件弹窗。
        totalFileCount = GlobalStateManager.getInstance().getCurrentTotalFileCount()
        // Only the first resume sets the baseline. Later resumes keep it, so if the count was 10
        // then and is 13 now, the baseline stays 10.
        if (baselineFileCount < 0) baselineFileCount = totalFileCount
        updateNewFilesCard()
        checkAndShowHomeGuide()
        scheduleBrConnectionRecheck()
        requestMediaCaptureStatus()
    }

    fun updateDeviceStatus() {
        lifecycleScope.launch {
            // Each call starts another collector, which runs until the fragment's lifecycle scope
            // is cancelled.
            GadgetsBleManager.currentDeviceFlow.collect { device ->
                if (device != null && device.address.equals(deviceMac, true)) {
                    updateDeviceUi()
                    if (GadgetsBleManager.isDeviceConnected(deviceMac)) {
                        loadProductAssets(onResume = true)
                        mViewModel.queryDeviceFileCounts()
                    }
                } else {
                    AppLog.d(TAG, "onBLEGattState: 断开连接-->${device?.address}")
                }
            }
        }
    }

    private enum class BrCheckResult {
        CONNECTED,
        DISCONNECTED,
        NO_ADDRESS,
        WAITING_ADDRESS
    }
}
