/*
 * A debug screen for AI glasses that groups controls into four tabbed sections and forwards each
 * input to DebugAiGlassesViewModel. The view model's LiveData results are mirrored into text views
 * by observeResults, so buttons only send commands and never write results themselves. The
 * live-stream mock section reads and writes LiveStreamMockDebugHelper directly, with no view model
 * in between. An in-memory SDK log is fed by a GadgetsBleManager listener, which initView
 * registers and onDestroy removes. Some result streams share one text view, so whichever emits
 * last is what is shown.
 */
package com.fenrozo.smartwatch.app.ui.activities.debug

import android.content.ClipData
import android.content.ClipboardManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.ToastUtils
import com.fenrozo.filetransfer.model.ListFileTypeFilter
import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.base.acitivity.BaseMvvmActivity
import com.fenrozo.smartwatch.app.databinding.ActivityDebugAiGlassesBinding
import com.fenrozo.smartwatch.app.skin.SkinManager
import com.fenrozo.smartwatch.app.ui.viewmodels.DebugAiGlassesViewModel
import com.fenrozo.smartwatch.app.ui.viewmodels.WiFiViewModel
import com.fenrozo.smartwatch.app.utils.LiveStreamMockDebugHelper
import kotlinx.coroutines.launch

/**
 * AI 眼镜调试页：每个按钮发一条眼镜查询/设置指令（[DebugAiGlassesViewModel]），结果文案写到旁边的文本框；
 * 另有直播 Mock 参数、调试皮肤与 SDK 日志。
 */
class DebugAiGlassesActivity :
    BaseMvvmActivity<ActivityDebugAiGlassesBinding, DebugAiGlassesViewModel>(R.layout.activity_debug_ai_glasses) {

    /**
     * SDK log buffer shared by appendSdkLog, clear, copy and export. The listener posts through
     * runOnUiThread, so it is only touched on the main thread.
     */
    private val sdkLog = StringBuilder()
    /**
     * Maximum number of characters kept in sdkLog. appendSdkLog trims the oldest text to stay
     * within this limit.
     */
    private val maxLogChars = 20000
    /**
     * Only hides the log container, and appending continues while it is hidden. The flag is not
     * saved, so a recreate from a skin change resets it to unfolded.
     */
    private var logFolded = false

    /**
     * The SDK may call onLog from any thread, so the append is posted to the UI thread before it
     * touches sdkLog or the view. A null log becomes an empty string, giving a line such as "[tag]
     * ".
     */
    private val logListener = object : GadgetsBleManager.OnLogListener {
        override fun onLog(tag: String, log: String?) {
            runOnUiThread { appendSdkLog("[$tag] ${log.orEmpty()}") }
        }
    }

    /**
     * The lambda reads mViewModel only when an item is tapped, not while the adapter is being
     * constructed.
     */
    private val audioAdapter = DebugAudioRecordAdapter { mViewModel.togglePlayAudioRecord(it) }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        setTitle("AI眼镜调试")
        mBinding.rvAudioRecords.layoutManager = LinearLayoutManager(this)
        mBinding.rvAudioRecords.adapter = audioAdapter
        // Starts on the basic tab and hides the other three sections.
        showSection(mBinding.llSectionBasic)
        // Observers are attached before the load and query calls below, so their results reach the
        // views.
        observeResults()
        bindBasicSection()
        bindNetworkSection()
        bindProtocolSection()
        bindLiveMockSection()
        bindLogAndSkin()
        // Registered once per activity instance. Because recreate() in applySkin goes through
        // onDestroy, the old listener is removed before the new instance adds its own.
        GadgetsBleManager.addLogListener(logListener)

        // The loaded switch states reach the switches through the observers set up in
        // observeResults.
        mViewModel.loadOpusEarTestState(this)
        mViewModel.loadRecordDeviceAudioState(this)
        mViewModel.loadAudioRecords()
        // 先取设备能力位，位6/8/9 的查询按它放行
        mViewModel.queryDeviceConfigInfo()
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so the manager stops posting log lines into this
        // destroyed activity.
        GadgetsBleManager.removeLogListener(logListener)
        super.onDestroy()
    }

    /**
     * Uses the activity as lifecycle owner, so a view is only updated while the activity is active
     * and the observer is dropped on destroy.
     */
    private fun show(data: LiveData<String>, view: TextView) {
        data.observe(this) { view.text = it }
    }

    private fun observeResults() {
        val b = mBinding
        val vm = mViewModel
        show(vm.deviceVersionResult, b.tvDeviceVersionResult)
        show(vm.productInfoResult, b.tvProductInfoResult)
        show(vm.storageSpaceResult, b.tvStorageResult)
        show(vm.aiGlassesLanguageResult, b.tvAiGlassesLanguageResult)
        show(vm.photoCountResult, b.tvPhotoCountResult)
        show(vm.videoCountResult, b.tvVideoCountResult)
        show(vm.audioCountResult, b.tvAudioCountResult)
        show(vm.queryBatchExportResult, b.tvQueryBatchExportResult)
        show(vm.videoDurationResult, b.tvVideoDurationResult)
        show(vm.resolutionResult, b.tvResolutionResult)
        show(vm.qualityResult, b.tvQualityResult)
        show(vm.volumeControlResult, b.tvVolumeControlResult)
        show(vm.voiceToneResult, b.tvVoiceToneResult)
        show(vm.aiVolumeResult, b.tvAiVolumeResult)
        show(vm.otherVolumeResult, b.tvOtherVolumeResult)
        show(vm.aiVoiceSwitchResult, b.tvAiVoiceSwitchResult)
        show(vm.lightLeakageSwitchResult, b.tvLightLeakageResult)
        show(vm.otaStatusResult, b.tvOtaStatusResult)
        show(vm.userLoginInfoResult, b.tvUserLoginInfoResult)
        show(vm.wifiSwitchResult, b.tvWifiSwitchResult)
        // wanStatusResult and wanSwitchResult both write tvWanStatusResult, so the later emission
        // replaces the earlier one.
        show(vm.wanStatusResult, b.tvWanStatusResult)
        show(vm.wanSwitchResult, b.tvWanStatusResult)
        show(vm.wanConnectionStatusResult, b.tvWanConnectionStatusResult)
        show(vm.lanStatusResult, b.tvLanStatusResult)
        show(vm.lanInfoResult, b.tvLanInfoResult)
        show(vm.wanWifiInfoResult, b.tvWanWifiInfoResult)
        show(vm.scannedWifiHotspotsResult, b.tvScannedWifiHotspotsResult)
        show(vm.deleteWanWifiResult, b.tvDeleteWanWifiResult)
        show(vm.wanListResult, b.tvWanListResult)
        show(vm.ftpResult, b.tvFtpResult)
        show(vm.brConnectionStatusResult, b.tvBrConnectionStatusResult)
        show(vm.ftpDiagnosticResult, b.tvFtpDiagnosticResult)
        // deviceConfigResult, dataCleanResult and resetFactoryDataResult all write this one view.
        show(vm.deviceConfigResult, b.tvDeviceConfigResult)
        show(vm.functionDataResult, b.tvFunctionDataResult)
        show(vm.getAllDeviceSettingsResult, b.tvGetAllDeviceSettingsResult)
        show(vm.setLivePrefResult, b.tvSetLivePrefResult)
        show(vm.setAppActiveResult, b.tvSetAppActiveResult)
        show(vm.generalDeviceParamsResult, b.tvGeneralDeviceParamsResult)
        show(vm.photoPostProcessingResult, b.tvPhotoPostProcessingResult)
        show(vm.recordingParamsCapabilityResult, b.tvRecordingParamsCapabilityResult)
        show(vm.touchMappingResult, b.tvTouchMappingResult)
        show(vm.homeFeaturesResult, b.tvHomeFeaturesResult)
        show(vm.voiceLinkPriorityResult, b.tvVoiceLinkPriorityResult)
        show(vm.mediaCaptureStatusText, b.tvMediaCaptureStatus)
        show(vm.mediaCaptureResult, b.tvMediaCaptureResult)
        show(vm.passthroughDebugResult, b.tvPassthroughDebugResult)
        show(vm.dataCleanResult, b.tvDeviceConfigResult)
        show(vm.resetFactoryDataResult, b.tvDeviceConfigResult)
        // The clear-records result appears in the save-records hint text, not in a result field of
        // its own.
        show(vm.clearAudioRecordsResult, b.tvSaveAudioRecordsHint)
        // An empty list shows the empty-state hint; any items hide it.
        vm.audioRecords.observe(this) { list ->
            audioAdapter.setData(list)
            b.tvEmptyAudioRecords.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        }
        // These observers only set isChecked. The switches react to clicks, not checked changes,
        // so these updates do not send the setting back to the device.
        vm.opusEarTestEnabled.observe(this) { b.switchOpusEarTest.isChecked = it }
        vm.recordDeviceAudioEnabled.observe(this) { b.switchSaveAudioRecords.isChecked = it }
    }

    private fun bindBasicSection() {
        val b = mBinding
        val vm = mViewModel
        // The tab buttons only change which section is visible; each click calls showSection.
        b.btnTabBasic.setOnClickListener { showSection(b.llSectionBasic) }
        b.btnTabNetwork.setOnClickListener { showSection(b.llSectionNetwork) }
        b.btnTabProtocol.setOnClickListener { showSection(b.llSectionProtocol) }
        b.btnTabLiveMock.setOnClickListener { showSection(b.llSectionLiveMock) }

        b.btnQueryDeviceVersion.setOnClickListener { vm.queryDeviceVersion(null) }
        b.btnQueryProductInfo.setOnClickListener { vm.queryProductInfo() }
        b.btnLoadProductInfoCache.setOnClickListener { vm.loadLocalProductInfoCache() }
        b.btnQueryStorage.setOnClickListener { vm.queryStorageSpace() }
        b.btnQueryAiGlassesLanguage.setOnClickListener { vm.queryAiGlassesLanguage() }
        b.btnQueryPhotoCount.setOnClickListener { vm.queryPhotoCount() }
        b.btnQueryVideoCount.setOnClickListener { vm.queryVideoCount() }
        b.btnQueryAudioCount.setOnClickListener { vm.queryAudioCount() }
        b.btnQueryBatchExport.setOnClickListener { vm.queryBatchExport() }
        b.btnSetVideoDuration.setOnClickListener {
            // Only whole seconds from 1 to Short.MAX_VALUE are sent, so toShort cannot wrap. For
            // example "30" becomes 30, while "0", "40000" and "abc" only show a toast.
            val seconds = b.etVideoDuration.text.toString().trim().toIntOrNull()
            if (seconds == null || seconds !in 1..Short.MAX_VALUE) ToastUtils.showShort("请输入录制时长(秒)")
            else vm.setVideoRecordingDuration(seconds.toShort())
        }
        b.btnQueryVideoDuration.setOnClickListener { vm.queryVideoRecordingDuration() }
        b.btnSetResolution.setOnClickListener {
            // Width and height only need to parse as Int; there is no range check here.
            val w = b.etResolutionWidth.text.toString().trim().toIntOrNull()
            val h = b.etResolutionHeight.text.toString().trim().toIntOrNull()
            if (w == null || h == null) ToastUtils.showShort("请输入宽和高") else vm.setResolution(w, h)
        }
        b.btnQueryResolution.setOnClickListener { vm.queryResolution() }
        b.btnSetQuality.setOnClickListener {
            // Medium maps to 1 and low to 2. Anything else, including no selection (id -1), maps
            // to 0.
            val quality = when (b.rgQuality.checkedRadioButtonId) {
                R.id.rb_quality_medium -> 1
                R.id.rb_quality_low -> 2
                else -> 0
            }
            vm.setQuality(quality.toByte())
        }
        b.btnQueryQuality.setOnClickListener { vm.queryQuality() }
        b.btnSetVolumeMode.setOnClickListener {
            // The "down" option sends 1; any other selection sends 0.
            vm.setVolumeControlMode((if (b.rgVolumeControl.checkedRadioButtonId == R.id.rb_volume_down) 1 else 0).toByte())
        }
        b.btnQueryVolumeMode.setOnClickListener { vm.queryVolumeControlMode() }
        // The trimmed text is passed as typed, and an empty string is not rejected.
        b.btnSetVoiceTone.setOnClickListener { vm.setVoiceTone(b.etVoiceTone.text.toString().trim(), null) }
        b.btnQueryVoiceTone.setOnClickListener { vm.queryVoiceTone() }
        b.btnSetAiVolume.setOnClickListener {
            // volumeInput shows its own toast and returns null for bad input, so in that case no
            // command is sent.
            volumeInput(b.etAiVolume.text.toString())?.let { vm.setAiVolume(it) }
        }
        b.btnQueryAiVolume.setOnClickListener { vm.queryAiVolume() }
        b.btnSetOtherVolume.setOnClickListener {
            volumeInput(b.etOtherVolume.text.toString())?.let { vm.setOtherVolume(it) }
        }
        b.btnQueryOtherVolume.setOnClickListener { vm.queryOtherVolume() }
        // isChecked is read after the click has already toggled the switch, so the new state is
        // sent.
        b.switchAiVoice.setOnClickListener { vm.setAiVoiceSwitch(b.switchAiVoice.isChecked) }
        b.btnQueryAiVoiceSwitch.setOnClickListener { vm.queryAiVoiceSwitch() }
        b.switchOpusEarTest.setOnClickListener { vm.setOpusEarTestState(this, b.switchOpusEarTest.isChecked) }
        b.switchSaveAudioRecords.setOnClickListener {
            vm.setRecordDeviceAudioState(this, b.switchSaveAudioRecords.isChecked)
        }
        b.btnRefreshAudioRecords.setOnClickListener { vm.loadAudioRecords() }
        b.btnClearAudioRecords.setOnClickListener { vm.clearAudioRecords() }
        b.switchLightLeakage.setOnClickListener { vm.setLightLeakageSwitch(b.switchLightLeakage.isChecked) }
        b.btnQueryLightLeakage.setOnClickListener { vm.queryRemoveSleepSwitch() }
        // otaUrl shows a toast and returns null when the field is blank, so no notify is sent.
        b.btnSendOtaUpgradeNotify.setOnClickListener {
            otaUrl()?.let { vm.sendOtaUpgradeNotify(it) }
        }
        b.btnStartFormalOtaUpgrade.setOnClickListener {
            val url = otaUrl() ?: return@setOnClickListener
            // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed
            // mid-way.
            lifecycleScope.launch {
                val mac = vm.getCurrentDeviceMac()
                // With no current device MAC, the upgrade stops here after a toast.
                if (mac.isNullOrBlank()) {
                    ToastUtils.showShort("没有当前设备")
                    return@launch
                }
                // The WiFiViewModel is scoped to this activity, so repeated presses reuse the same
                // instance while the screen lives.
                val wifiViewModel = ViewModelProvider(this@DebugAiGlassesActivity)[WiFiViewModel::class.java]
                vm.startFormalOtaUpgradeByOtaXfer(url, "", mac, mac, wifiViewModel, null)
            }
        }
        b.btnQueryOtaStatus.setOnClickListener { vm.queryOtaStatus(null) }
        b.btnSetUserLoginInfo.setOnClickListener {
            // Only values that parse as Long are sent; blank or non-numeric input only shows a
            // toast.
            val userId = b.etUserId.text.toString().trim().toLongOrNull()
            if (userId == null) ToastUtils.showShort("请输入用户ID") else vm.setUserLoginInfo(userId)
        }
        b.btnClearData.setOnClickListener { vm.clearData() }
        b.btnFactoryReset.setOnClickListener { vm.factoryReset() }
        b.btnUnbindCurrentDevice.setOnClickListener {
            // The callback may arrive off the main thread, so the toast is posted to the UI
            // thread. The first callback value is ignored.
            vm.unbindCurrentDevice { _, msg -> runOnUiThread { ToastUtils.showShort(msg) } }
        }
    }

    private fun bindNetworkSection() {
        val b = mBinding
        val vm = mViewModel
        // The switch's new checked state is sent straight away, with null as the second argument.
        b.switchWifi.setOnClickListener { vm.setWifiSwitch(b.switchWifi.isChecked, null) }
        b.btnQueryWifiSwitch.setOnClickListener { vm.queryWifiSwitchControl() }
        b.switchWan.setOnClickListener { vm.setWanSwitch(b.switchWan.isChecked, null) }
        b.btnQueryWanStatus.setOnClickListener { vm.queryWanSwitchStatus() }
        b.btnQueryWanConnectionStatus.setOnClickListener { vm.queryWanConnectionStatus() }
        b.btnQueryLanStatus.setOnClickListener { vm.queryLanStatus() }
        b.btnQueryLanInfo.setOnClickListener { vm.queryLanWifiInfo() }
        b.btnQueryWanWifiInfo.setOnClickListener { vm.queryWanWifiInfo() }
        b.btnQueryScannedWifiHotspots.setOnClickListener { vm.queryScannedWifiHotspots() }
        b.btnSetWan.setOnClickListener {
            // The SSID is trimmed and must be non-empty. The password is sent untrimmed and may be
            // empty, so leading or trailing spaces are kept.
            val ssid = b.etWifiName.text.toString().trim()
            if (ssid.isEmpty()) ToastUtils.showShort("请输入WiFi名称")
            else vm.setWanSetting(ssid, b.etWifiPassword.text.toString())
        }
        // The raw text is passed through; any parsing of the IDs happens in the view model.
        b.btnDeleteWanWifi.setOnClickListener { vm.deleteWanWifi(b.etDeleteWifiIds.text.toString()) }
        b.btnQueryWanList.setOnClickListener { vm.queryWanList() }
        b.btnFtpEnable.setOnClickListener { vm.enableFtpService() }
        b.btnFtpDisable.setOnClickListener { vm.disableFtpService() }
        b.btnQueryBrConnectionStatus.setOnClickListener { vm.queryBRConnectionStatus() }
        b.btnQueryFtpDiagnosticList.setOnClickListener {
            // Photo, video and audio map to their filters; any other selection, or none, queries
            // ALL.
            val filter = when (b.rgFtpDiagFilter.checkedRadioButtonId) {
                R.id.rb_ftp_diag_photo -> ListFileTypeFilter.IMAGE
                R.id.rb_ftp_diag_video -> ListFileTypeFilter.VIDEO
                R.id.rb_ftp_diag_audio -> ListFileTypeFilter.AUDIO
                else -> ListFileTypeFilter.ALL
            }
            vm.queryFtpFileList(filter)
        }
        // The filename is sent exactly as typed, without trimming.
        b.btnTestFtpGet.setOnClickListener { vm.testFtpGetFile(b.etFtpDiagFilename.text.toString()) }
    }

    private fun bindProtocolSection() {
        val b = mBinding
        val vm = mViewModel
        // The same query initView issues at start, available here to refresh on demand.
        b.btnQueryDeviceConfig.setOnClickListener { vm.queryDeviceConfigInfo() }
        b.btnViewDeviceConfigCache.setOnClickListener { vm.loadLocalDeviceConfigCache() }
        // Each mock setting has a pair of buttons that set the flag true or false in the view
        // model.
        b.btnMockStHandsFree.setOnClickListener { vm.setSimultaneousTranslationHandsFreeMock(true) }
        b.btnMockStPressToTalk.setOnClickListener { vm.setSimultaneousTranslationHandsFreeMock(false) }
        b.btnMockVoiceTonePureLocal.setOnClickListener { vm.setVoiceTonePureLocalMock(true) }
        b.btnMockVoiceToneDeviceLinked.setOnClickListener { vm.setVoiceTonePureLocalMock(false) }
        b.btnMockVoiceWakeHidden.setOnClickListener { vm.setVoiceWakeSettingVisibleMock(false) }
        b.btnMockVoiceWakeVisible.setOnClickListener { vm.setVoiceWakeSettingVisibleMock(true) }
        b.btnMockVoiceActionDisabled.setOnClickListener { vm.setVoiceActionSupportedMock(false) }
        b.btnMockVoiceActionSupported.setOnClickListener { vm.setVoiceActionSupportedMock(true) }
        b.btnMockVideoDurationHidden.setOnClickListener { vm.setVideoDurationSettingVisibleMock(false) }
        b.btnMockVideoDurationVisible.setOnClickListener { vm.setVideoDurationSettingVisibleMock(true) }
        b.btnReadFunctionDataSync.setOnClickListener { vm.readDataFunctionFromDeviceSync(null) }
        b.btnGetAllDeviceSettings.setOnClickListener { vm.getAllDeviceSettings(null) }
        b.btnSetLivePref.setOnClickListener {
            // H.264 sends codec 1 and anything else 0; UDP sends transport 1 and anything else 0.
            val codec = if (b.rgLiveCodecSetting.checkedRadioButtonId == R.id.rb_live_codec_h264) 1 else 0
            val trans = if (b.rgLiveTransSetting.checkedRadioButtonId == R.id.rb_live_trans_udp) 1 else 0
            vm.setLivePref(codec.toByte(), trans.toByte())
        }
        // Both buttons pass 0 as the second argument and differ only in the boolean.
        b.btnSetAppActive1.setOnClickListener { vm.setAiGlassesAppActive(true, 0) }
        b.btnSetAppActive0.setOnClickListener { vm.setAiGlassesAppActive(false, 0) }
        b.btnQueryGeneralDeviceParams.setOnClickListener { vm.queryGeneralDeviceParams() }
        b.btnQueryPhotoPostProcessing.setOnClickListener { vm.queryPhotoPostProcessingCapability() }
        b.btnQueryRecordingParamsCapability.setOnClickListener { vm.queryRecordingParamsCapability() }
        b.btnQueryTouchMapping.setOnClickListener { vm.queryTouchMapping() }
        b.btnQueryHomeFeatures.setOnClickListener { vm.queryHomeFeatures() }
        b.btnViewHomeFeaturesCache.setOnClickListener { vm.loadLocalHomeFeaturesCache() }
        // Copies whatever text the home-features result view currently shows.
        b.btnCopyHomeFeatures.setOnClickListener { copy("HomeFeatures", b.tvHomeFeaturesResult.text) }
        b.btnQueryVoiceLinkPriority.setOnClickListener { vm.queryVoiceLinkPriority() }
        // Wi-Fi priority passes false and Bluetooth priority passes true.
        b.btnSetVoiceLinkWifi.setOnClickListener { vm.setVoiceLinkPriority(false) }
        b.btnSetVoiceLinkBt.setOnClickListener { vm.setVoiceLinkPriority(true) }
        b.btnMediaCaptureAiVision.setOnClickListener { vm.sendMediaCaptureAction(AiGlassesMediaCaptureAction.AI_VISION) }
        b.btnMediaCapturePhoto.setOnClickListener { vm.sendMediaCaptureAction(AiGlassesMediaCaptureAction.PHOTO) }
        b.btnMediaCaptureAudio.setOnClickListener { vm.sendMediaCaptureAction(AiGlassesMediaCaptureAction.AUDIO) }
        b.btnMediaCaptureVideo.setOnClickListener { vm.sendMediaCaptureAction(AiGlassesMediaCaptureAction.VIDEO) }
        b.btnMediaCaptureVisualQa.setOnClickListener { vm.sendMediaCaptureAction(AiGlassesMediaCaptureAction.AI_VISUAL_QA) }
        b.btnMediaCapturePhotoTranslation.setOnClickListener {
            vm.sendMediaCaptureAction(AiGlassesMediaCaptureAction.PHOTO_TRANSLATION)
        }
        b.btnMediaCaptureStop.setOnClickListener { vm.stopMediaCapture() }
        b.btnQueryMediaCaptureStatus.setOnClickListener { vm.queryMediaCaptureStatus() }
        b.btnSendPassthroughVisualQa.setOnClickListener { vm.sendPassthroughVisualQaSample() }
        b.btnQueryPassthroughResult.setOnClickListener { vm.queryPassthroughResultDebug() }
    }

    /** 直播 Mock：开关、预设与自定义项直接写 [LiveStreamMockDebugHelper]。 */
    private fun bindLiveMockSection() {
        val b = mBinding
        val mock = LiveStreamMockDebugHelper
        // The controls are seeded from the helper before any listener is attached, so filling them
        // in writes nothing back and does not trigger applyPreset.
        b.switchLiveMockEnable.isChecked = mock.isMockEnabled
        b.cbMockForceHome0x53.isChecked = mock.isForceHomeLiveFeatureEnabled
        b.cbMockForceCap0x1b.isChecked = mock.isForceCap0x1bEnabled
        b.rgLiveMockPreset.check(
            when (mock.currentPreset) {
                LiveStreamMockDebugHelper.PRESET_FULL_FEATURED -> R.id.rb_preset_full
                LiveStreamMockDebugHelper.PRESET_BASIC_IMAGE -> R.id.rb_preset_basic
                LiveStreamMockDebugHelper.PRESET_UDP_VIDEO_NO_AUDIO -> R.id.rb_preset_udp_video
                LiveStreamMockDebugHelper.PRESET_CUSTOM -> R.id.rb_preset_custom
                else -> R.id.rb_preset_follow
            }
        )
        // The sub-group listeners are still unattached at this point, so these check calls only
        // update the UI.
        showMockValues()
        b.switchLiveMockEnable.setOnCheckedChangeListener { _, checked -> mock.isMockEnabled = checked; refreshMockSummary() }
        b.cbMockForceHome0x53.setOnCheckedChangeListener { _, checked -> mock.isForceHomeLiveFeatureEnabled = checked }
        b.cbMockForceCap0x1b.setOnCheckedChangeListener { _, checked -> mock.isForceCap0x1bEnabled = checked }
        // A preset change applies the preset, then showMockValues re-checks the four sub-groups.
        // Any group whose selection actually changes fires its listener and writes back the value
        // just read, so helper and UI agree. The preset group itself is not re-checked, so this
        // does not loop.
        b.rgLiveMockPreset.setOnCheckedChangeListener { _, id ->
            val preset = when (id) {
                R.id.rb_preset_full -> LiveStreamMockDebugHelper.PRESET_FULL_FEATURED
                R.id.rb_preset_basic -> LiveStreamMockDebugHelper.PRESET_BASIC_IMAGE
                R.id.rb_preset_udp_video -> LiveStreamMockDebugHelper.PRESET_UDP_VIDEO_NO_AUDIO
                R.id.rb_preset_custom -> LiveStreamMockDebugHelper.PRESET_CUSTOM
                else -> LiveStreamMockDebugHelper.PRESET_FOLLOW_DEVICE
            }
            mock.applyPreset(preset)
            showMockValues()
        }
        b.rgMockTrans.setOnCheckedChangeListener { _, id ->
            mock.mockLiveTrans = when (id) { R.id.rb_mock_trans_tcp -> 0; R.id.rb_mock_trans_udp -> 1; else -> null }
            refreshMockSummary()
        }
        b.rgMockCodec.setOnCheckedChangeListener { _, id ->
            mock.mockLiveCodec = when (id) { R.id.rb_mock_codec_jpeg -> 0; R.id.rb_mock_codec_h264 -> 1; else -> null }
            refreshMockSummary()
        }
        b.rgMockRec.setOnCheckedChangeListener { _, id ->
            mock.mockLiveRecordingSupported = when (id) { R.id.rb_mock_rec_enable -> true; R.id.rb_mock_rec_disable -> false; else -> null }
            refreshMockSummary()
        }
        b.rgMockAud.setOnCheckedChangeListener { _, id ->
            mock.mockLiveAudioSupported = when (id) { R.id.rb_mock_aud_enable -> true; R.id.rb_mock_aud_disable -> false; else -> null }
            refreshMockSummary()
        }
        // The reset buttons only refill the text field. Nothing reaches the helper until the save
        // button is pressed.
        b.btnResetUdpAudioPort.setOnClickListener { b.etCustomUdpAudioPort.setText(LiveStreamMockDebugHelper.DEFAULT_UDP_AUDIO_PORT.toString()) }
        b.btnResetUdpVideoPort.setOnClickListener { b.etCustomUdpVideoPort.setText(LiveStreamMockDebugHelper.DEFAULT_UDP_VIDEO_PORT.toString()) }
        b.btnResetTcpAudioPort.setOnClickListener { b.etCustomTcpAudioPort.setText(LiveStreamMockDebugHelper.DEFAULT_TCP_AUDIO_PORT.toString()) }
        b.btnResetTcpVideoPort.setOnClickListener { b.etCustomTcpVideoPort.setText(LiveStreamMockDebugHelper.DEFAULT_TCP_VIDEO_PORT.toString()) }
        b.btnSaveCustomUdpPorts.setOnClickListener {
            // The list order fixes the indices used below: 0 UDP audio, 1 UDP video, 2 TCP audio,
            // 3 TCP video.
            val ports = listOf(b.etCustomUdpAudioPort, b.etCustomUdpVideoPort, b.etCustomTcpAudioPort, b.etCustomTcpVideoPort)
                .map { it.text.toString().trim().toIntOrNull() }
            // One unparsable field blocks the whole save. Parsed values have no range check, so
            // for example 70000 is stored.
            if (ports.any { it == null }) {
                ToastUtils.showShort("请输入端口号")
                return@setOnClickListener
            }
            // The null check above guarantees every entry is non-null here.
            mock.customUdpAudioPort = ports[0]!!
            mock.customUdpVideoPort = ports[1]!!
            mock.customTcpAudioPort = ports[2]!!
            mock.customTcpVideoPort = ports[3]!!
            refreshMockSummary()
            ToastUtils.showShort("端口已保存")
        }
    }

    private fun showMockValues() {
        val b = mBinding
        val mock = LiveStreamMockDebugHelper
        // The custom port panel is shown only for PRESET_CUSTOM.
        b.llLiveMockCustomPanel.visibility =
            if (mock.currentPreset == LiveStreamMockDebugHelper.PRESET_CUSTOM) View.VISIBLE else View.GONE
        // A null or unknown value selects the matching follow option.
        b.rgMockTrans.check(when (mock.mockLiveTrans) { 0 -> R.id.rb_mock_trans_tcp; 1 -> R.id.rb_mock_trans_udp; else -> R.id.rb_mock_trans_follow })
        b.rgMockCodec.check(when (mock.mockLiveCodec) { 0 -> R.id.rb_mock_codec_jpeg; 1 -> R.id.rb_mock_codec_h264; else -> R.id.rb_mock_codec_follow })
        b.rgMockRec.check(when (mock.mockLiveRecordingSupported) { true -> R.id.rb_mock_rec_enable; false -> R.id.rb_mock_rec_disable; null -> R.id.rb_mock_rec_follow })
        b.rgMockAud.check(when (mock.mockLiveAudioSupported) { true -> R.id.rb_mock_aud_enable; false -> R.id.rb_mock_aud_disable; null -> R.id.rb_mock_aud_follow })
        // This overwrites any unsaved edits in the four port fields with the helper's stored
        // values.
        b.etCustomUdpAudioPort.setText(mock.customUdpAudioPort.toString())
        b.etCustomUdpVideoPort.setText(mock.customUdpVideoPort.toString())
        b.etCustomTcpAudioPort.setText(mock.customTcpAudioPort.toString())
        b.etCustomTcpVideoPort.setText(mock.customTcpVideoPort.toString())
        refreshMockSummary()
    }

    private fun refreshMockSummary() {
        val on = LiveStreamMockDebugHelper.isMockEnabled
        // The badge shows only while mock mode is enabled; the summary text comes from the helper.
        mBinding.tvLiveMockSummary.text = LiveStreamMockDebugHelper.getSummaryText()
        mBinding.tvLiveMockBadge.visibility = if (on) View.VISIBLE else View.GONE
    }

    private fun bindLogAndSkin() {
        val b = mBinding
        // Shows the current skin once at startup; applySkin refreshes it later.
        refreshSkinStatus()
        b.btnDebugSkinDark.setOnClickListener { applySkin(SkinManager.SKIN_DARK) }
        b.btnDebugSkinLight.setOnClickListener { applySkin(SkinManager.SKIN_LIGHT) }
        b.btnClearLog.setOnClickListener {
            // Clears both the buffer and the view, so later appends start from an empty log.
            sdkLog.clear()
            b.tvSdkLog.text = ""
        }
        b.btnCopyLog.setOnClickListener { copy("SdkLog", sdkLog) }
        b.btnExportLog.setOnClickListener {
            // Uses the app's external files directory, or internal filesDir if that is null. The
            // file name is fixed, so each export overwrites the previous one.
            val file = java.io.File(getExternalFilesDir(null) ?: filesDir, "debug_ai_glasses_sdk_log.txt")
            // The write runs on the main thread. Any exception, for example an I/O failure, is
            // turned into a toast with its message.
            runCatching { file.writeText(sdkLog.toString()) }
                .onSuccess { ToastUtils.showShort("已导出: ${file.absolutePath}") }
                .onFailure { ToastUtils.showShort("导出失败: ${it.message}") }
        }
        b.btnToggleLogFold.setOnClickListener {
            logFolded = !logFolded
            b.svSdkLogContainer.visibility = if (logFolded) View.GONE else View.VISIBLE
        }
    }

    private fun applySkin(skin: Int) {
        // recreate() rebuilds the screen under the new skin only when applyIfChanged reports a
        // change; otherwise only the label is refreshed.
        if (SkinManager.applyIfChanged(skin)) recreate() else refreshSkinStatus()
    }

    private fun refreshSkinStatus() {
        // Any skin that is not light is reported as dark.
        mBinding.tvDebugSkinStatus.text = "当前皮肤: ${if (SkinManager.isLight()) "浅色" else "深色"}"
    }

    private fun appendSdkLog(line: String) {
        sdkLog.append(line).append('\n')
        // This keeps only the newest maxLogChars characters, possibly cutting a line in half. For
        // example, at length 20050 it deletes the first 50 characters.
        if (sdkLog.length > maxLogChars) sdkLog.delete(0, sdkLog.length - maxLogChars)
        // The view is given the builder itself as its text.
        mBinding.tvSdkLog.text = sdkLog
    }

    private fun showSection(section: View) {
        val b = mBinding
        // Views are compared by identity. A view that is not one of these four would leave all
        // sections hidden.
        listOf(b.llSectionBasic, b.llSectionNetwork, b.llSectionProtocol, b.llSectionLiveMock).forEach {
            it.visibility = if (it === section) View.VISIBLE else View.GONE
        }
    }

    private fun otaUrl(): String? {
        val url = mBinding.etOtaDownloadUrl.text.toString().trim()
        if (url.isEmpty()) ToastUtils.showShort("请输入OTA下载地址")
        // Returns the trimmed URL, or null after the toast when it is empty.
        return url.ifEmpty { null }
    }

    private fun volumeInput(text: String): Byte? {
        val v = text.trim().toIntOrNull()
        // The value is range-checked as 0–255, then stored in a signed Byte. For example, 200
        // becomes -56 (bit pattern 0xC8), so the receiver must read it as unsigned.
        if (v == null || v !in 0..255) {
            ToastUtils.showShort("音量需为 0-255")
            return null
        }
        return v.toByte()
    }

    private fun copy(label: String, text: CharSequence) {
        // as? yields null if the service is absent or of another type. In that case the method
        // returns with no toast and copies nothing.
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as? ClipboardManager ?: return
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text))
        ToastUtils.showShort("已复制")
    }
}
