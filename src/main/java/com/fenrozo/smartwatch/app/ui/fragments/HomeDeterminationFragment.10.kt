package com.fenrozo.smartwatch.app.ui.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import com.gyf.immersionbar.ImmersionBar
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.fragment.BaseMvvmFragment
import com.fenrozo.smartwatch.app.databinding.FragmentHomeDeterminationBinding
import com.fenrozo.smartwatch.app.event.DeviceFullImportCompletedEvent
import com.fenrozo.smartwatch.app.global.GlobalStateManager
import com.fenrozo.smartwatch.app.manager.BluetoothManager
import com.fenrozo.smartwatch.app.manager.BluetoothPairingManager
import com.fenrozo.smartwatch.app.manager.DeviceImportSession
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureAdapter
import com.fenrozo.smartwatch.app.ui.adapters.HomeFeatureItem
import com.fenrozo.smartwatch.app.ui.viewmodels.HomeDeterminationViewModel
import com.fenrozo.smartwatch.app.ui.widget.HotspotFallbackChoiceDialog
import com.fenrozo.smartwatch.app.utils.OtaUpgradeUiHelper
import com.fenrozo.smartwatch.app.utils.ProductImageScene
import com.fenrozo.smartwatch.app.utils.ProductImageUiHelper
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Suppresses the lint warning for concatenated text in setText across the whole class.
 */
@SuppressLint("SetTextI18n")
class HomeDeterminationFragment :
    BaseMvvmFragment<FragmentHomeDeterminationBinding, HomeDeterminationViewModel>() {
    private var pendingJob: Job? = null
    private var hotspotFallbackDialog: HotspotFallbackChoiceDialog? = null
    private lateinit var featureAdapter: HomeFeatureAdapter

    companion object

    override fun initData(savedInstanceState: Bundle?) {
        val otaHost = object : OtaUpgradeUiHelper.OtaHost {
            override fun getOtaContext(): Context {
                // requireContext() throws IllegalStateException once the fragment is detached, so
                // this should only be reached while isHostActive() holds.
                return requireContext()
            }

            override fun isHostActive(): Boolean {
                // Short-circuit order matters: requireActivity() throws when the fragment is
                // detached, so isAdded and the null check must come first.
                return isAdded && activity != null &&
                    !requireActivity().isFinishing &&
                    !requireActivity().isDestroyed
            }

            override fun showToast(message: String) {
                showToast2(message)
            }
        }
        // Bound to the view lifecycle, but destroyed in onDestroy, which is guarded because that
        // method can run without initData ever having run.
        otaUpgradeUiHelper = OtaUpgradeUiHelper(otaHost, getWiFiViewModel(), viewLifecycleOwner)
        featureAdapter = HomeFeatureAdapter()
        // Two columns, so the span sizes below must stay within 1..2.
        val layoutManager = GridLayoutManager(context, 2)
        // Headers and banner cards span the full row; other items take one column.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The adapter's current list is read on every layout pass, so the spans follow
                // list changes.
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
            // The first child may be absent, so the call is null-safe.
            binding.homeScrollView.getChildAt(0)?.setBackgroundColor(Color.TRANSPARENT)
            // Top padding is the status bar height plus 10dp in pixels. For example, at density
            // 3.0 and a 72px status bar, the padding is 72 + 30 = 102px. It is only needed in the
            // light skin, where the status bar is transparent and fitsSystemWindows is false.
            val sbHome = ImmersionBar.getStatusBarHeight(this)
            val padHome = (10 * resources.displayMetrics.density).toInt()
            binding.headerSection.setPaddingRelative(
                binding.headerSection.paddingStart,
                sbHome + padHome,
                binding.headerSection.paddingEnd,
                binding.headerSection.paddingBottom
            )
        }
        observeMediaCaptureStatus()
        observeVisionAuxBusy()
        // Deferred to the next main-thread frame, so the check runs after the view is attached.
        binding.root.post {
            checkFragmentAdded(this@HomeDeterminationFragment)
        }
        mViewModel._isCurrentDeviceConnected.observe(this) {
            onDeviceStatusChanged(this@HomeDeterminationFragment, it)
        }
        mViewModel.isCharging.observe(this) {
            refreshStatusFromBoolean(this@HomeDeterminationFragment, it)
        }
        mViewModel.batteryLevel.observe(this) {
            refreshStatusFromInteger(this@HomeDeterminationFragment, it)
        }
        mViewModel.glassGuideUrl.observe(this) {
            onVideoGuideUrlChanged(this@HomeDeterminationFragment, it)
        }
        mViewModel.silentSearchUrl.observe(this) {
            onNoVoiceSearchUrlChanged(this@HomeDeterminationFragment, it)
        }
        mViewModel.callUrl.observe(this) {
            onDeviceUrlChanged(this@HomeDeterminationFragment, it)
        }
        mViewModel.navigationUrl.observe(this) {
            onHelpUrlChanged(this@HomeDeterminationFragment, it)
        }
        mViewModel.buttonTouchUrl.observe(this) {
            onStringRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.wakeupVoiceAssistantUrl.observe(this) {
            onStatusRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.mobileShortcutUrl.observe(this) {
            onFileRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.aiGuideUrl.observe(this) {
            onImportRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.enableVisualQa.observe(this) {
            onBooleanRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.enableLiveVideo.observe(this) {
            onFlagRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.enableAvCall.observe(this) {
            onToggleRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.enablePayment.observe(this) {
            onBannerRefreshRequest(this@HomeDeterminationFragment, it)
        }
        mViewModel.isWifiConnected.observe(this) {
            onWifiStateChanged(this@HomeDeterminationFragment, it)
        }
        ProductImageUiHelper.observeSceneImage(
            viewLifecycleOwner,
            binding.ivGlasses,
            ProductImageScene.Home,
            { getStatusMessage(this@HomeDeterminationFragment) },
            SkinManager.img(R.mipmap.home_rendering)
        )
        observeDebugStates()
        updateDeviceStatus()
        GlobalStateManager.instance.totalFileCount.observe(this) {
            onFileCountChanged(this@HomeDeterminationFragment, it)
        }
        getHomeDeviceImportViewModel().importProgress.observe(this) {
            onImportProgressChanged(this@HomeDeterminationFragment, it)
        }
        getHomeDeviceImportViewModel().importStateLiveData.observe(this) {
            onImportStateChanged(this@HomeDeterminationFragment, it)
        }
        getHomeDeviceImportViewModel().showHomeImportCompletedBanner.observe(this) {
            onPairingStateChanged(this@HomeDeterminationFragment, it)
        }
        DeviceImportSession.homeFullImportActive.observe(this) {
            onSensorStateChanged(this@HomeDeterminationFragment, it)
        }
        DeviceImportSession.globalImportRunning.observe(this) {
            onDeviceStateChanged(this@HomeDeterminationFragment, it)
        }
        getHomeDeviceImportViewModel().pauseDialogState.observe(this) {
            handlePauseDialogState(this@HomeDeterminationFragment, it)
        }
        getHomeDeviceImportViewModel().ftpException.observe(this) {
            handleFtpException(this@HomeDeterminationFragment, it)
        }
        getHomeDeviceImportViewModel().hotspotFallbackChoice.observe(this) {
            handleHotspotFallbackChoice(this@HomeDeterminationFragment, it)
        }
        binding.btConnectionBtn.setOnClickListener {
            onBrConnectClick(this@HomeDeterminationFragment, it)
        }
        setupRectangleAnimation()
    }

    override fun initImmersionBar() {
        if (SkinManager.isLight()) {
            // Skipped when there is no activity; with fitsSystemWindows(false), content draws
            // under the status bar, and initData pads the header to compensate.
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
                openGlassesSettings(this@HomeDeterminationFragment, it)
            }

            btnHomeNewFilesImport.setOnClickListener { view ->
                toggleDeviceImport(this@HomeDeterminationFragment, view)
            }
        }
    }

    private val pairingManager: BluetoothPairingManager = BluetoothPairingManager.getInstance()
    private lateinit var otaUpgradeUiHelper: OtaUpgradeUiHelper


    /**
     * These loads start before the view exists. LiveData hands the latest value to the observers
     * registered later in initData.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered at fragment scope, not view scope, and released in onDestroy with the same
        // listener.
        initBluetoothPairing()
        mViewModel.loadChargingStatus()
        mViewModel.loadBatteryLevel()
    }

    /**
     * Cleanup runs at fragment scope, so the view may never have been created; binding and the OTA
     * helper are checked before use.
     */
    override fun onDestroy() {
        super.onDestroy()
        hotspotFallbackDialog?.dismiss()
        hotspotFallbackDialog = null
        pendingJob?.cancel()
        // The pairing manager is a shared singleton, so only this page's registration is released,
        // not the manager.
        pairingManager.releaseForPage(pairingStateListener)
        if (isBindingInitialized) {
            hideCaptureAnimation()
        }
        if (this::otaUpgradeUiHelper.isInitialized) {
            otaUpgradeUiHelper.destroy()
        }
    }

    /**
     * Delivered on the main thread, so views can be updated directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceConfigEvent(event: AIGlassesDeviceConfigEvent) {
        // Drops events that arrive after detach, and configs for any device other than the current
        // one.
        if (!isAdded || !BluetoothManager.getInstance().isCurrentDevice(event.macAddress)) {
            return
        }
        updateWifiIcon(event.glassesWifiSettingVisible)

        refreshHomeFeatureList()
    }

    private var fullImportCompleted = false

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceFullImportCompleted(event: DeviceFullImportCompletedEvent) {
        // A late event after detach must not reach binding, which may no longer exist.
        if (!isAdded) return
        fullImportCompleted = true
        mViewModel.queryDeviceFileCounts()
        updateNewFilesCard()
        scheduleBrConnectionRecheck()
        // Shown 3.5 s after completion through the root view's handler, so it runs on the main
        // thread.
        binding.root.postDelayed({ onImportCompletedBanner(this@HomeDeterminationFragment) }, 3500)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onHomeFeaturesEvent(event: AIGlassesHomeFeaturesEvent) {
        if (!isAdded) return
        refreshHomeFeatureList()
    }
}
