package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordDebugPrefs
import com.fenrozo.smartwatch.app.ui.activities.debug.OpusEarTestDebugPrefs

class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    /** OPUS 耳返测试 SP，用 [loadOpusEarTestState] 同步 */
    val opusEarTestEnabled = MutableLiveData<Boolean>()

    /** 录设备音测试开关，用 [loadRecordDeviceAudioState] 同步 */
    val recordDeviceAudioEnabled = MutableLiveData<Boolean>()

    /** 最后一次收到的设备能力事件 */
    val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()

    /**
     * 读取本地缓存的设备能力配置
     */
    fun loadLocalDeviceConfigCache() {
        launchIO {
            val deviceMac = getCurrentDeviceMac()
            // A blank MAC is rejected the same way as a missing one, and the lookup is never
            // attempted.
            if (deviceMac.isNullOrBlank()) {
                deviceConfigResult.postValue("未绑定或未连接设备，无法读取本地缓存")
                return@launchIO
            }
            // The lookup runs inside launchIO, so repository access stays off the main thread.
            // Results reach the UI only through postValue.
            val config = AiGlassesDeviceConfigRepository.instance.getDeviceConfig(deviceMac)
            if (config == null) {
                deviceConfigResult.postValue("本地缓存: 暂无该设备 ($deviceMac) 的配置快照记录")
                return@launchIO
            }
            // 缓存中缺失的字段使用默认值
            val event = AIGlassesDeviceConfigEvent(
                config.longPress3SUIVisible ?: false,
                config.useBluetoothForTransfer ?: false,
                config.voiceLinkPrioritySettingVisible ?: false,
                config.photoPostProcessingSupported ?: false,
                config.wearDetectionSupported ?: false,
                config.generalParamsSupported ?: false,
                config.mediaCaptureSupported ?: false,
                config.recordingParamsSupported ?: false,
                config.touchMappingSupported ?: false,
                config.homeFeaturesSupported ?: false,
                config.simultaneousTranslationHandsFree ?: false,
                config.voiceTonePureLocal ?: false,
                config.glassesWifiSettingVisible ?: true,
                config.videoResolutionSettingVisible ?: true,
                config.videoQualitySettingVisible ?: true,
                config.voiceWakeSettingVisible ?: true,
                config.appActiveSupported ?: false,
                config.voiceActionSupported ?: true,
                config.videoDurationSettingVisible ?: true,
            )
            // A snapshot rebuilt from cache is posted to the same LiveData as live device events,
            // so observers cannot tell which source the value came from.
            lastDeviceConfigEvent.postValue(event)
            val text = formatDeviceConfigText(event, "本地磁盘缓存 (MAC: $deviceMac)")
            deviceConfigResult.postValue(text)
        }
    }

    /**
     * 读取本地缓存的动态首页功能ID
     */
    fun loadLocalHomeFeaturesCache() {
        launchIO {
            val deviceMac = getCurrentDeviceMac()
            if (deviceMac.isNullOrBlank()) {
                homeFeaturesResult.postValue("未连接设备，无法读取本地缓存")
                return@launchIO
            }
            val supported = PreferenceHelper.getDeviceHomeFeaturesSupported(deviceMac)
            // The support flag is checked before the ids, so ids stored for a device flagged
            // unsupported are never shown.
            if (!supported) {
                homeFeaturesResult.postValue("本地缓存: 设备未支持动态首页功能 (homeFeaturesSupported=false)")
                return@launchIO
            }
            val ids = PreferenceHelper.getDeviceHomeFeatureIds(deviceMac)
            val hfVer = PreferenceHelper.getDeviceHomeFeaturesHfVer(deviceMac)
            // Null and empty id lists both count as "no record".
            val text = if (!ids.isNullOrEmpty()) {
                formatHomeFeaturesData(hfVer, ids, "本地缓存")
            } else {
                "本地缓存: 尚无保存的首页功能记录"
            }
            homeFeaturesResult.postValue(text)
        }
    }

    /**
     * 读取本地缓存数据的状态描述
     */
    fun loadLocalProductInfoCache() {
        launchIO {
            val deviceMac = getCurrentDeviceMac()
            if (deviceMac.isNullOrBlank()) {
                productInfoResult.postValue("未连接设备，无法读取本地缓存")
                return@launchIO
            }
            productInfoResult.postValue(buildLocalCacheStatusText(deviceMac))
        }
    }

    fun loadOpusEarTestState(context: Context) {
        // This assigns value rather than posting it, so it must run on the main thread. The same
        // applies to loadRecordDeviceAudioState.
        opusEarTestEnabled.value = OpusEarTestDebugPrefs.isSpEnabled(context)
    }

    fun loadRecordDeviceAudioState(context: Context) {
        recordDeviceAudioEnabled.value = DeviceVoiceRecordDebugPrefs.isRecordEnabled(context)
    }

    /**
     * 处理设备能力事件：
     * - 更新 [CurrentDevicePreferenceHelper.setVoiceLinkPrioritySettingVisible]
     * - 更新 [lastDeviceConfigEvent]
     */
    fun onDeviceConfigEventReceived(event: AIGlassesDeviceConfigEvent) {
        // The preference is written at once on the calling thread, while postValue only delivers
        // the event later on the main thread. Readers of the preference may therefore see the new
        // value before observers do.
        CurrentDevicePreferenceHelper.setVoiceLinkPrioritySettingVisible(
            event.voiceLinkPrioritySettingVisible
        )
        lastDeviceConfigEvent.postValue(event)
    }

    // ==================== 语言设置 ====================

    /**
     * 查询语言设置，返回 AIGlassesLanguageEvent
     */
    fun queryAiGlassesLanguage() {
        // The `!!` throws if SendData builds no command, so nothing is sent and no callback runs.
        val command = SendData.getQueryAiGlassesLanguage()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesLanguageEvent::class.java,
            operationDescription = "查询当前语言",
            onSuccess = { event ->
                val transferType = if (event.useBluetoothForTransfer) "蓝牙传输" else "WiFi传输"
                val text = "语言: ${event.language ?: "未返回"}\n" +
                        "传输方式: $transferType (原始值: ${event.rawLanguageSetting})\n" +
                        "useBluetoothForTransfer: ${event.useBluetoothForTransfer}"
                languageQueryResult.postValue(text)
            },
            onFailure = {
                languageQueryResult.postValue("查询失败，设备未响应或当前版本暂不支持")
            }
        )
    }

    // ==================== AI语音开关查询 ====================

    /**
     * 查询 AI 语音开关，返回 AIGlassesAiVoiceSwitchEvent
     */
    fun queryAiVoiceSwitch() {
        val command = SendData.getQueryAiGlassesAiVoiceSwitch()!!
        // This query sets its own 5000 ms timeout. The other queries rely on the default of
        // writeDataWithEvent.
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesAiVoiceSwitchEvent::class.java,
            timeoutMs = 5000L,
            operationDescription = "查询AI语音开关",
            onSuccess = { event ->
                val status = if (event.aiVoiceSwitch) "AI语音已开启" else "AI语音已关闭"
                aiVoiceSwitchResult.postValue(status)
            },
            onFailure = {
                aiVoiceSwitchResult.postValue("查询失败，设备未响应或当前版本暂不支持")
            }
        )
    }

    /**
     * 查询AI语音开关状态（唤醒说话状态用）
     */
    fun queryAiVoiceWakeupStatus(callback: (Boolean) -> Unit) {
        // Failure and error both report false, so the callback cannot tell "AI voice off" apart
        // from "no answer"; callers must treat false as possibly unknown.
        val command = SendData.getQueryAiGlassesAiVoiceSwitch()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesAiVoiceSwitchEvent::class.java,
            operationDescription = "查询AI语音开关状态",
            onSuccess = { event ->
                callback(event.aiVoiceSwitch)
            },
            onFailure = {
                callback(false)
            },
            onError = { errorMsg ->
                callback(false)
            }
        )
    }

    // ==================== AI音量查询 ====================

    /**
     * 查询 AI 音量，返回 AIGlassesAiVolumeEvent
     */
    fun queryAiVolume() {
        val command = SendData.getQueryAiGlassesAiVolume()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesAiVolumeEvent::class.java,
            operationDescription = "查询AI音量",
            onSuccess = { event ->
                val volumeText = String.format("%.2f", event.aiVolume.toDouble())
                val text = "当前 AI音量: $volumeText"
                aiVolumeResult.postValue(text)
            },
            onFailure = {
                aiVolumeResult.postValue("查询失败，设备未响应或当前版本暂不支持")
            }
        )
    }
}
