package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiSwitchEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager

class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    private val opusEarTestEnabled = MutableLiveData<Boolean>()
    private val recordDeviceAudioEnabled = MutableLiveData<Boolean>()
    private val functionDataResult = MutableLiveData<String>()
    private val deviceConfigResult = MutableLiveData<String>()
    private val mediaCaptureResult = MutableLiveData<String>()

    private val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()

    fun queryWanList() {
        writeDataWithEvent(
            SendData.getQueryAiGlassesWanList(),
            AIGlassesWanListEvent::class.java,
            description = "查询广域网列表",
            onSuccess = { event ->
            },
            onFailure = {
            }
        )
    }

    fun queryWanSwitchStatus() {
        writeDataWithEvent(
            SendData.getQueryAiGlassesWanSwitchStatus(),
            AIGlassesWanSwitchStatusEvent::class.java,
            description = "查询广域网开关状态",
            onSuccess = { event ->
            },
            onFailure = {
            }
        )
    }

    fun queryWanWifiInfo() {
        // This query gets a 5000 ms timeout, while the other queries use the default of
        // writeDataWithEvent.
        writeDataWithEvent(
            SendData.getQueryAiGlassesConnectedWanWifiInfo(),
            AIGlassesWanWifiInfoEvent::class.java,
            timeoutMs = 5000L,
            description = "查询广域网已连接的WiFi信息",
            onSuccess = { event ->
            },
            onFailure = {
            }
        )
    }

    fun queryWifiSwitchControl() {
        writeDataWithEvent(
            SendData.getQueryAiGlassesWifiSwitchControl(),
            AIGlassesWifiSwitchEvent::class.java,
            description = "查询WiFi开关控制",
            onSuccess = { event ->
            },
            onFailure = {
            }
        )
    }

    /**
     * 同步功能数据读取方法，读取第一个已连接设备
     */
    fun readDataFunctionFromDeviceSync(callback: ((Boolean, String) -> Unit)?) {
        // Only the first connected address is read. When several devices are connected, the others
        // are ignored.
        val connectedMacs = BleDeviceManager.getConnectedDeviceAddresses()
        // The empty case is handled before any coroutine starts, so the callback runs
        // synchronously and the method returns without reading.
        if (connectedMacs.isEmpty()) {
            functionDataResult.postValue("没有已连接的设备")
            callback?.invoke(false, "没有已连接的设备")
            return
        }

        val mac = connectedMacs.first()

        launchIO {
            val reader = com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.data.ReadDeviceFunctionData()
            val result = reader.readFunctionFromDeviceSync(mac)
            // A null result is the only failure signal, and it is reported as either a timeout or
            // missing data.
            if (result != null) {
                val summary = "成功读取到功能数据"
                functionDataResult.postValue(summary)
                callback?.invoke(true, summary)
            } else {
                val summary = "读取失败（超时或无数据）"
                functionDataResult.postValue(summary)
                callback?.invoke(false, summary)
            }
        }
    }

    fun sendMediaCaptureAction(action: AiGlassesMediaCaptureAction) {
        val config = lastDeviceConfigEvent.value
        // A null config means no device config has been received or mocked yet, so the command is
        // blocked until one arrives. Only an explicit mediaCaptureSupported flag (bit 6 set) lets
        // the action reach the device.
        if (config == null || !config.mediaCaptureSupported) {
            mediaCaptureResult.postValue("设备未声明多媒体采集能力（位6=0），已拦截发令")
            return
        }
        aiGlassesService.setMediaCaptureAction(action.code) { success, message ->
        }
    }

    fun setQuality(quality: Byte) {
        // and(0xFF) maps the signed byte into 0..255, so (-1).toByte() becomes 255 and falls to
        // the unknown branch. That label prints the signed value, as in "未知(-1)".
        val levelStr = when (quality.toInt().and(0xFF)) {
            0 -> "高画质"
            1 -> "中画质"
            2 -> "低画质"
            else -> "未知($quality)"
        }
        aiGlassesService.setQuality(quality) { success, message ->
        }
    }

    /**
     * The callback is optional and receives the service's success flag and message unchanged.
     */
    fun setLivePref(liveCodec: Byte, liveTrans: Byte, callback: ((Boolean, String) -> Unit)? = null) {
        // Only 0x01 selects H.264 or UDP. Every other value, not just 0x00, is labelled JPEG or
        // TCP.
        val codecStr = if (liveCodec.toInt().and(0xFF) == 0x01) "H.264 (0x01)" else "JPEG (0x00)"
        val transStr = if (liveTrans.toInt().and(0xFF) == 0x01) "UDP (0x01)" else "TCP (0x00)"
        aiGlassesService.setLivePref(liveCodec, liveTrans) { success, message ->
            callback?.invoke(success, message)
        }
    }

    fun setResolution(width: Int, height: Int) {
        aiGlassesService.setResolution(width, height) { success, message ->
        }
    }

    /**
     * 发送 OTA 升级通知，设备上报的升级状态交给回调。
     */
    fun sendOtaUpgradeNotify(
        downloadUrl: String,
        callback: ((AIGlassesOtaStatusEvent.OtaStatus) -> Unit)? = null
    ) {
        // Every status the device reports is forwarded to the callback, and nothing is done when
        // the callback is null.
        aiGlassesService.sendOtaUpgradeNotify(downloadUrl) { status ->
            callback?.invoke(status)
        }
    }

    /**
     * 多模态透传 UTF-8 应用级样例：
     * callbackEvent=1，contentIdentifier="visual_qa"
     */
    fun sendPassthroughVisualQaSample() {
        // This sends the fixed sample: callbackEvent 1 with contentIdentifier "visual_qa".
        aiGlassesService.sendMultimodalPassthroughUtf8(
            callbackEvent = 1,
            contentIdentifier = "visual_qa"
        ) { success, message ->
        }
    }

    fun setOpusEarTestState(context: Context, enabled: Boolean) {
        // Assigning value directly requires the main thread. The LiveData is updated before
        // AiVoiceManager is told, so observers see the new state even if that call throws.
        opusEarTestEnabled.value = enabled
        com.fenrozo.smartwatch.app.service.AiVoiceManager.setOpusEarTestEnabled(context, enabled)
    }

    fun setRecordDeviceAudioState(context: Context, enabled: Boolean) {
        // Same ordering as setOpusEarTestState: the local state changes first, then AiVoiceManager
        // is told.
        recordDeviceAudioEnabled.value = enabled
        com.fenrozo.smartwatch.app.service.AiVoiceManager.setRecordDeviceAudioEnabled(context, enabled)
    }

    fun setVoiceLinkPriority(preferBluetooth: Boolean) {
        aiGlassesService.setVoiceLinkPriority(preferBluetooth) { success, message ->
        }
    }

    /**
     * 强制切换设备进入前台或后台激活模式
     */
    fun setAiGlassesAppActive(
        active: Boolean,
        reason: Byte,
        callback: ((Boolean, String) -> Unit)? = null
    ) {
        // reason is passed to the service as given, and the result is forwarded to the optional
        // callback.
        aiGlassesService.setAiGlassesAppActive(active, reason) { success, message ->
            callback?.invoke(success, message)
        }
    }

    /**
     * 蓝牙用户基础信息校准/绑定指令
     * @param userId 64 位用户唯一标识
     */
    fun setUserLoginInfo(userId: Long, callback: ((Boolean, String) -> Unit)? = null) {
        // userId is sent as a full 64-bit value with no range check here.
        val cmd = com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData.getAiGlassesUserLoginInfo(userId)
        writeData(
            data = cmd,
            description = "设置用户登录信息",
            callback = { isSucc, info ->
                callback?.invoke(isSucc, info)
            }
        )
    }

    /**
     * The duration is passed as a Short, so callers must keep it within -32768..32767 before
     * converting.
     */
    fun setVideoRecordingDuration(duration: Short) {
        writeData(
            data = SendData.getAiGlassesVideoRecordingDurationSetting(duration),
            description = "设置视频录制时长",
            callback = { _, _ -> }
        )
    }

    /**
     * The callback's second argument echoes the requested enable value, not a state read back from
     * the device.
     */
    fun setAiVoiceSwitch(enable: Boolean, callback: ((Boolean, Boolean, String) -> Unit)? = null) {
        writeData(
            data = SendData.getSetFindMeValue(enable),
            description = "设置AI语音开关",
            callback = { isSucc, message ->
                callback?.invoke(isSucc, enable, message)
            }
        )
    }

    /**
     * As in setAiVoiceSwitch, the callback reports the requested enable value alongside the write
     * result.
     */
    fun setLightLeakageSwitch(enable: Boolean, callback: ((Boolean, Boolean, String) -> Unit)? = null) {
        writeData(
            data = SendData.getAiGlassesRemoveSleepSwitch(enable),
            description = "设置佩戴检测/休眠开关",
            callback = { isSucc, message ->
                callback?.invoke(isSucc, enable, message)
            }
        )
    }

    /**
     * The volume byte is passed through unchanged with no range check here.
     */
    fun setAiVolume(volume: Byte, callback: ((Boolean, String) -> Unit)? = null) {
        val cmd = SendData.getAiGlassesAiVolumeSetting(volume)
        writeData(
            data = cmd,
            description = "设置AI音量",
            callback = { isSucc, info ->
                callback?.invoke(isSucc, info)
            }
        )
    }

    /**
     * Same as setAiVolume: the byte goes to the command builder without any range check.
     */
    fun setOtherVolume(volume: Byte, callback: ((Boolean, String) -> Unit)? = null) {
        val cmd = SendData.getAiGlassesOtherVolumeSetting(volume)
        writeData(
            data = cmd,
            description = "设置其他音量",
            callback = { isSucc, info ->
                callback?.invoke(isSucc, info)
            }
        )
    }
    /**
     * The preference is saved before the mock event is built, so the stored value and the emitted
     * config agree even if no device config was ever received.
     */
    fun setSimultaneousTranslationHandsFreeMock(handsFree: Boolean) {
        CurrentDevicePreferenceHelper.setSimultaneousTranslationHandsFree(handsFree)
        val lastConfig = lastDeviceConfigEvent.value
        // Every field is copied from the last config and only simultaneousTranslationHandsFree is
        // replaced. Without a previous config, fallback values are used: capability flags off,
        // most visibility flags on.
        val mockEvent = if (lastConfig != null) AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = lastConfig.longPress3SUIVisible,
            useBluetoothForTransfer = lastConfig.useBluetoothForTransfer,
            voiceLinkPrioritySettingVisible = lastConfig.voiceLinkPrioritySettingVisible,
            photoPostProcessingCapabilitySupported = lastConfig.photoPostProcessingCapabilitySupported,
            wearDetectionSupported = lastConfig.wearDetectionSupported,
            generalDeviceParamsSupported = lastConfig.generalDeviceParamsSupported,
            mediaCaptureSupported = lastConfig.mediaCaptureSupported,
            recordingParamsSupported = lastConfig.recordingParamsSupported,
            touchMappingSupported = lastConfig.touchMappingSupported,
            homeFeaturesSupported = lastConfig.homeFeaturesSupported,
            simultaneousTranslationHandsFree = handsFree,
            voiceTonePureLocal = lastConfig.voiceTonePureLocal,
            glassesWifiSettingVisible = lastConfig.glassesWifiSettingVisible,
            videoResolutionSettingVisible = lastConfig.videoResolutionSettingVisible,
            videoQualitySettingVisible = lastConfig.videoQualitySettingVisible,
            voiceWakeSettingVisible = lastConfig.voiceWakeSettingVisible,
            appActiveSupported = lastConfig.appActiveSupported,
            voiceActionSupported = lastConfig.voiceActionSupported,
            videoDurationSettingVisible = lastConfig.videoDurationSettingVisible
        ) else AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = false,
            useBluetoothForTransfer = false,
            voiceLinkPrioritySettingVisible = false,
            photoPostProcessingCapabilitySupported = false,
            wearDetectionSupported = false,
            generalDeviceParamsSupported = false,
            mediaCaptureSupported = false,
            recordingParamsSupported = false,
            touchMappingSupported = false,
            homeFeaturesSupported = false,
            simultaneousTranslationHandsFree = handsFree,
            voiceTonePureLocal = false,
            glassesWifiSettingVisible = true,
            videoResolutionSettingVisible = true,
            videoQualitySettingVisible = true,
            voiceWakeSettingVisible = true,
            appActiveSupported = false,
            voiceActionSupported = true
        )
        // postValue applies the new config later on the main thread, so the text below is built
        // from mockEvent rather than by re-reading lastDeviceConfigEvent, which may still hold the
        // old value.
        lastDeviceConfigEvent.postValue(mockEvent)

        val handsFreeText = if (handsFree) "免长按说话" else "需按住说话"
        // Assigning value directly requires the main thread, so this method must be called from
        // the UI thread.
        deviceConfigResult.value = "本地Mock修改同声翻译模式为: $handsFreeText\n" + formatDeviceConfigText(mockEvent, "当前设备配置信息")
    }

    /**
     * This mirrors setSimultaneousTranslationHandsFreeMock but replaces only voiceActionSupported.
     * The stored preference is written first, then a config that copies all other fields is
     * emitted.
     */
    fun setVoiceActionSupportedMock(supported: Boolean) {
        CurrentDevicePreferenceHelper.setVoiceActionSupported(supported)
        val lastConfig = lastDeviceConfigEvent.value
        val mockEvent = if (lastConfig != null) AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = lastConfig.longPress3SUIVisible,
            useBluetoothForTransfer = lastConfig.useBluetoothForTransfer,
            voiceLinkPrioritySettingVisible = lastConfig.voiceLinkPrioritySettingVisible,
            photoPostProcessingCapabilitySupported = lastConfig.photoPostProcessingCapabilitySupported,
            wearDetectionSupported = lastConfig.wearDetectionSupported,
            generalDeviceParamsSupported = lastConfig.generalDeviceParamsSupported,
            mediaCaptureSupported = lastConfig.mediaCaptureSupported,
            recordingParamsSupported = lastConfig.recordingParamsSupported,
            touchMappingSupported = lastConfig.touchMappingSupported,
            homeFeaturesSupported = lastConfig.homeFeaturesSupported,
            simultaneousTranslationHandsFree = lastConfig.simultaneousTranslationHandsFree,
            voiceTonePureLocal = lastConfig.voiceTonePureLocal,
            glassesWifiSettingVisible = lastConfig.glassesWifiSettingVisible,
            videoResolutionSettingVisible = lastConfig.videoResolutionSettingVisible,
            videoQualitySettingVisible = lastConfig.videoQualitySettingVisible,
            voiceWakeSettingVisible = lastConfig.voiceWakeSettingVisible,
            appActiveSupported = lastConfig.appActiveSupported,
            voiceActionSupported = supported,
            videoDurationSettingVisible = lastConfig.videoDurationSettingVisible
        ) else AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = false,
            useBluetoothForTransfer = false,
            voiceLinkPrioritySettingVisible = false,
            photoPostProcessingCapabilitySupported = false,
            wearDetectionSupported = false,
            generalDeviceParamsSupported = false,
            mediaCaptureSupported = false,
            recordingParamsSupported = false,
            touchMappingSupported = false,
            homeFeaturesSupported = false,
            simultaneousTranslationHandsFree = false,
            voiceTonePureLocal = false,
            glassesWifiSettingVisible = true,
            videoResolutionSettingVisible = true,
            videoQualitySettingVisible = true,
            voiceWakeSettingVisible = true,
            appActiveSupported = false,
            voiceActionSupported = supported,
            videoDurationSettingVisible = true
        )
        lastDeviceConfigEvent.postValue(mockEvent)

        // The bit sense is inverted: supported corresponds to bit 17 = 0, and unsupported to bit
        // 17 = 1.
        val supportedText = if (supported) "支持 (位17=0，默认/老固件)" else "不支持 (位17=1，新平台裁剪)"
        deviceConfigResult.value = "本地Mock修改语音动作指令联动能力为: $supportedText\n" + formatDeviceConfigText(mockEvent, "当前设备配置信息")
    }

    /**
     * This mirrors the other mock setters but replaces only videoDurationSettingVisible, which is
     * also set in the fallback config.
     */
    fun setVideoDurationSettingVisibleMock(visible: Boolean) {
        CurrentDevicePreferenceHelper.setVideoDurationSettingVisible(visible)
        val lastConfig = lastDeviceConfigEvent.value
        val mockEvent = if (lastConfig != null) AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = lastConfig.longPress3SUIVisible,
            useBluetoothForTransfer = lastConfig.useBluetoothForTransfer,
            voiceLinkPrioritySettingVisible = lastConfig.voiceLinkPrioritySettingVisible,
            photoPostProcessingCapabilitySupported = lastConfig.photoPostProcessingCapabilitySupported,
            wearDetectionSupported = lastConfig.wearDetectionSupported,
            generalDeviceParamsSupported = lastConfig.generalDeviceParamsSupported,
            mediaCaptureSupported = lastConfig.mediaCaptureSupported,
            recordingParamsSupported = lastConfig.recordingParamsSupported,
            touchMappingSupported = lastConfig.touchMappingSupported,
            homeFeaturesSupported = lastConfig.homeFeaturesSupported,
            simultaneousTranslationHandsFree = lastConfig.simultaneousTranslationHandsFree,
            voiceTonePureLocal = lastConfig.voiceTonePureLocal,
            glassesWifiSettingVisible = lastConfig.glassesWifiSettingVisible,
            videoResolutionSettingVisible = lastConfig.videoResolutionSettingVisible,
            videoQualitySettingVisible = lastConfig.videoQualitySettingVisible,
            voiceWakeSettingVisible = lastConfig.voiceWakeSettingVisible,
            appActiveSupported = lastConfig.appActiveSupported,
            voiceActionSupported = lastConfig.voiceActionSupported,
            videoDurationSettingVisible = visible
        ) else AIGlassesDeviceConfigEvent(
            longPress3SUIVisible = false,
            useBluetoothForTransfer = false,
            voiceLinkPrioritySettingVisible = false,
            photoPostProcessingCapabilitySupported = false,
            wearDetectionSupported = false,
            generalDeviceParamsSupported = false,
            mediaCaptureSupported = false,
            recordingParamsSupported = false,
            touchMappingSupported = false,
            homeFeaturesSupported = false,
            simultaneousTranslationHandsFree = false,
            voiceTonePureLocal = false,
            glassesWifiSettingVisible = true,
            videoResolutionSettingVisible = true,
            videoQualitySettingVisible = true,
            voiceWakeSettingVisible = true,
            appActiveSupported = false,
            voiceActionSupported = true,
            videoDurationSettingVisible = visible
        )
        lastDeviceConfigEvent.postValue(mockEvent)

        // The bit sense is inverted: visible corresponds to bit 18 = 0, and hidden to bit 18 = 1.
        val hiddenText = if (visible) "展示 (位18=0)" else "隐藏 (位18=1)"
        deviceConfigResult.value = "本地Mock修改录像时长入口显隐为: $hiddenText\n" + formatDeviceConfigText(mockEvent, "当前设备配置信息")
    }

}
