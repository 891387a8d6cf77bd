package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.eum.FtpException
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.home.HomeAiConversationActivity
import com.fenrozo.smartwatch.app.ui.activities.home.aiAssistant.HomeDialogTranslationActivity
import com.fenrozo.smartwatch.app.ui.viewmodels.FtpViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.utils.DialogHelper
import com.fenrozo.smartwatch.app.utils.FtpExceptionToastHelper
import com.fenrozo.smartwatch.app.utils.NoFastClickUtils
import com.fenrozo.smartwatch.app.utils.ProductImageLoader
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.WifiManagerHelper
import com.fenrozo.smartwatch.app.utils.wifi.GlassesHotspotController
import java.io.File
import kotlinx.coroutines.Job

@SuppressLint("SetTextI18n")
class HomeDeterminationFragment :
    BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {
    companion object

    /**
     * Null means no BR status has been received yet.
     */
    internal var brConnected: Boolean? = null
    private var brRecheckJob: Job? = null
    private var deviceReadyFlag = false
    internal var isLiveVideoConnecting = false
    private var hotspotFallbackDialog: HotspotFallbackChoiceDialog? = null
    private var connectionTimestamp: Long? = null
    private var connectionTag: String? = null
    private var connectionSynced = false

    var deviceMac: String = ""
    var deviceName: String = ""
    var brAddress: String = ""

    private val pairingManager: BluetoothPairingManager = BluetoothPairingManager.getInstance()

    /**
     * Levels outside 0..100, such as negative values, fall back to the empty icon.
     */
    private fun setBatteryIconLevel(batteryLevel: Int) {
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
        runWhenConnected({ openSimultaneousTranslation() })
    }

    private fun onPauseDialogStateChanged(state: FtpViewModel.PauseDialogState?) {
        // A null state leaves the current dialog as it is.
        if (state != null) {
            if (state.isShowing) {
                DialogHelper.showCustomWaitingDialog(requireContext(), state.message)
            } else {
                DialogHelper.hideCustomWaitingDialog()
            }
        }
    }

    private fun showChargingAnimation() {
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
        if (exception != null) {
            FtpExceptionToastHelper.showSmartToast(
                requireContext(),
                exception,
                getHomeDeviceImportViewModel().targetWifiSsid
            )
            // Clearing the value after the toast stops the same exception from being shown again
            // when the observer receives the stored value a second time, for example after the
            // view is recreated.
            getHomeDeviceImportViewModel().ftpException.postValue(null)
        }
    }

    private fun startLiveVideoHotspotFlow() {
        // requireContext throws if the fragment is not attached, so the flow is abandoned early.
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
                            // Opening the settings screen can fail if no activity handles the
                            // intent. The failure is logged, not thrown.
                            startActivity(Intent("android.settings.WIFI_SETTINGS"))
                        } catch (e: Exception) {
                            AppLog.e("HomeLiveVideo", "Failed to open wifi settings", e)
                        }
                    }
                }
            )
            return
        }
        // This guard stops a second hotspot controller from starting while one flow is running.
        // The flag is set here but never cleared in this method.
        if (!isLiveVideoConnecting) {
            isLiveVideoConnecting = true
            DialogHelper.showProgressDialog(requireContext(), getString(R.string.live_video_connecting))
            val protocolService = BluetoothManager.getInstance().protocolService
            val controller = GlassesHotspotController(requireContext(), protocolService)
            controller.setListener(LiveVideoHotspotListener(controller, this, helper))
            controller.startConnectionFlow()
        }
    }

    private fun onDialogTranslationClick() {
        runWhenConnected({ ActivityUtils.startActivity(HomeDialogTranslationActivity::class.java) })
    }

    /**
     * The parameter is ignored. Status is read fresh in updateDeviceStatus.
     */
    private fun onDeviceStatusChanged(_isReady: Boolean?) {
        updateDeviceStatus()
    }

    private fun toggleMediaCapture(targetAction: AiGlassesMediaCaptureAction) {
        runWhenConnected({
            // Devices without media capture support get a toast and send nothing.
            if (!PreferenceHelper.getDeviceMediaCaptureSupported(deviceMac)) {
                showToast2(getString(R.string.setting_media_capture_not_supported))
                return@runWhenConnected
            }
            val displayState = resolveDisplayState()
            val currentAction = AiGlassesMediaCaptureAction.fromCaptureCode(displayState.action)

            // Tapping the action that is already running stops it. While a different action is
            // running, the tap only shows a busy toast. Otherwise the target action starts.
            when {
                displayState.isActive && currentAction == targetAction -> {
                    sendMediaCaptureAction(
                        AiGlassesMediaCaptureAction.STOP,
                        getString(R.string.setting_media_capture_stop)
                    )
                }

                displayState.isActive -> {
                    showToast2(getString(R.string.setting_media_capture_busy_other))
                }

                else -> {
                    sendMediaCaptureAction(targetAction, getCaptureActionLabel(targetAction))
                }
            }
        })
    }

    private fun onHotspotFallbackChoice(choice: FtpViewModel.HotspotFallbackChoice?) {
        if (choice == null) return
        // The choice is cleared before the isAdded check, so a choice that arrives while detached
        // is dropped, not replayed later.
        getHomeDeviceImportViewModel().hotspotFallbackChoice.postValue(null)
        if (!isAdded) return
        // Any dialog already open is dismissed first, so only one fallback dialog is ever on
        // screen.
        hotspotFallbackDialog?.dismiss()
        val dialog = HotspotFallbackChoiceDialog(
            requireContext(),
            choice.ssid,
            choice.hotspotOnlyMode,
            { getHomeDeviceImportViewModel().onUserRetryHotspotImport() },
            { getHomeDeviceImportViewModel().onUserSwitchToWifiImport() },
            { getHomeDeviceImportViewModel().onHotspotFallbackCancelled() }
        )
        dialog.show()
        hotspotFallbackDialog = dialog
    }

    private fun openAiConversation() {
        ActivityUtils.startActivity(HomeAiConversationActivity::class.java)
    }

    private fun applyBatteryDebugMode(isBatteryDebugEnabled: Boolean) {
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

    private fun updateBatteryIcon(batteryLevel: Int, isCharging: Boolean) {
        AppLog.i(TAG, "updateBatteryIcon: $batteryLevel% $isCharging")
        // A disconnected device always shows the empty icon, whatever level is passed in.
        if (GadgetsBleManager.isDeviceConnected(deviceMac)) {
            if (isCharging) {
                // While charging, a level of 100 or more shows the full state instead of the
                // animation.
                if (batteryLevel < 100) showChargingAnimation() else showFullChargeState()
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
        refreshBrStatus()
        if (isConnected) {
            val batteryLevel: Int = getMViewModel().batteryLevel.value ?: 0
            val isCharging: Boolean = getMViewModel().isCharging.value == true
            // A level of 0 is read as "not yet known", so a status request is sent instead of
            // drawing an empty icon. A real 0% reading also takes this path.
            if (batteryLevel > 0) {
                updateBatteryIcon(batteryLevel, isCharging)
            } else {
                requestBatteryStatus()
            }
            syncUserLoginInfo()
            // The initial queries and asset load run once per connection. The flag is reset in the
            // disconnected branch, so a reconnect runs them again.
            if (!deviceReadyFlag) {
                AppLog.i(TAG, "检测到首次连接成功，同步初始状态指令 (0x0B 与 0x21)")
                getMViewModel().queryDeviceFileCounts()
                requestMediaCaptureStatus()
                deviceReadyFlag = true
                loadProductAssets(false)
            }
            checkOtaUpdateOnHome()
        } else {
            // On disconnect the icon is forced to empty, and all per-connection state is reset so
            // the next connection starts fresh.
            updateBatteryIcon(0, false)
            val path: File? = ProductImagePaths.resolve(deviceMac, ProductImageScene.Home)
            ProductImageLoader.bindHome(binding.ivGlasses, path?.absolutePath)
            connectionTimestamp = null
            connectionTag = null
            deviceReadyFlag = false
            connectionSynced = false
        }
    }

    private fun onQuickEntryClick(value: String) {
        runWhenConnected({ openQuickEntry(value) })
    }

    private fun onBrConnectionStatus(isConnected: Boolean, fromPush: Boolean) {
        brConnected = isConnected
        AppLog.i(TAG, "GET 0x16 BR状态: ${if (isConnected) "已连接" else "已断开"} (push=$fromPush)")
        // brConnected is stored before this check, so the latest state is kept even when no view
        // exists to update.
        if (!isAdded || view == null) return
        if (isConnected) {
            showBtConnectedState()
            // A confirmed connection cancels any pending recheck. A disconnect starts a new one
            // instead.
            brRecheckJob?.cancel()
            brRecheckJob = null
            return
        }
        startBrRecheck()
    }

    private fun onBrConnectClick(view: View) {
        // Taps that come too fast are dropped, so a burst of taps sends only one request.
        if (NoFastClickUtils.isFastClick()) return
        getMViewModel().aiGlassesService.notifyBrConnected { connected, message ->
            onBrConnectResult(connected, message)
        }
        pairingManager.beginAwaitBrConnection(brAddress)
    }
}
