package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesScannedWifiHotspotsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesStorageSpaceEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoDurationEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiSwitchEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import kotlin.Pair

/**
 * Debug view model that keeps one display string per glasses query. Each handler writes into the
 * model passed as its argument, not into this. The reply path and the timeout path fill the same
 * LiveData, so the latest outcome replaces the previous text.
 */
class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    // 录制时长查询结果
    private val videoDurationResult = MutableLiveData<String?>()

    // 音量控制模式查询结果
    private val volumeControlResult = MutableLiveData<String?>()

    // WIFI开关控制结果
    private val wifiSwitchResult = MutableLiveData<String?>()

    // 光漏开关结果
    private val lightLeakageSwitchResult = MutableLiveData<String?>()

    // 存储空间结果
    private val storageSpaceResult = MutableLiveData<String?>()

    // 广域网状态结果
    private val wanStatusResult = MutableLiveData<String?>()

    // 广域网连接状态结果
    private val wanConnectionStatusResult = MutableLiveData<String?>()

    // 视频数结果
    private val videoCountResult = MutableLiveData<String?>()

    // 广域网WiFi列表结果
    private val wanListResult = MutableLiveData<String?>()

    // 语音音色查询结果
    private val voiceToneResult = MutableLiveData<String?>()

    // 广域网已连接WiFi信息结果
    private val wanWifiInfoResult = MutableLiveData<String?>()

    // 扫描到的WiFi热点列表结果
    private val scannedWifiHotspotsResult = MutableLiveData<String?>()

    // OTA升级通知发送结果
    private val otaStatusResult = MutableLiveData<String?>()

    // 分辨率查询结果
    private val resolutionResult = MutableLiveData<String?>()

    // 语音链路优先级查询结果
    private val voiceLinkPriorityResult = MutableLiveData<String?>()

    // 透传visual_qa测试结果
    private val passthroughDebugResult = MutableLiveData<String?>()

    // 媒体采集指令 (SET 0x16)
    private val mediaCaptureResult = MutableLiveData<String?>()

    /**
     * Text for the recording parameter capability query, or its invalid-packet or timeout message.
     */
    private val recordingParamsCapabilityResult = MutableLiveData<String?>()

    /**
     * Text for the touch mapping tree query (0x23). It is posted, so it may be written off the
     * main thread.
     */
    private val touchMappingResult = MutableLiveData<String?>()

    /**
     * An invalid packet yields only an error line. Durations are joined with commas and
     * resolutions are listed one per line, e.g. durations 10 and 30 give "10, 30".
     */
    private fun onRecordingParamsCapability(model: DebugAiGlassesViewModel, event: AIGlassesRecordingParamsCapabilityEvent) {
        if (event.valid) {
            val durationsText = event.durations.joinToString(", ")
            val resolutionsText = event.resolutions.joinToString("\n") {
                "${it.targetWidth}x${it.targetHeight} (PP:${it.ppMode}, Cap:${it.captureWidth}x${it.captureHeight})"
            }
            val text = "版本: ${event.rcVer}\n" +
                    "默认时长: ${event.defaultDurationSec}s\n" +
                    "默认分辨率: ${event.defaultTargetWidth}x${event.defaultTargetHeight}\n" +
                    "可选时长: $durationsText\n" +
                    "可选分辨率:\n$resolutionsText"
            model.recordingParamsCapabilityResult.value = text
        } else {
            model.recordingParamsCapabilityResult.value = "收到非法的录像参数能力数据包"
        }
    }

    private fun onRecordingParamsCapabilityTimeout(model: DebugAiGlassesViewModel) {
        model.recordingParamsCapabilityResult.value = "查询录像参数能力超时"
    }

    /**
     * The sleep switch state is written into lightLeakageSwitchResult.
     */
    private fun onRemoveSleepSwitch(model: DebugAiGlassesViewModel, event: AIGlassesRemoveSleepEvent) {
        model.lightLeakageSwitchResult.value = "休眠开关: ${if (event.isEnabled) "开启" else "关闭"}"
    }

    private fun onRemoveSleepSwitchTimeout(model: DebugAiGlassesViewModel) {
        model.lightLeakageSwitchResult.value = "查询休眠开关状态超时"
    }

    /**
     * Null means timeout or failure. The Pair is star-projected, so both parts print through their
     * string form.
     */
    private fun onResolution(model: DebugAiGlassesViewModel, resolution: Pair<*, *>?) {
        if (resolution != null) {
            model.resolutionResult.value = "当前分辨率: ${resolution.first}x${resolution.second}"
        } else {
            model.resolutionResult.value = "查询分辨率超时或失败"
        }
    }

    /**
     * An empty list still shows the count line, as "扫描到 0 个WiFi热点:" followed by the no-hotspot
     * message.
     */
    private fun onScannedWifiHotspots(model: DebugAiGlassesViewModel, event: AIGlassesScannedWifiHotspotsEvent) {
        val count = event.wifiHotspots.size
        val resultText = if (count > 0) {
            event.wifiHotspots.joinToString("\n") { "• ${it.ssid}" }
        } else {
            "未扫描到WiFi热点"
        }
        model.scannedWifiHotspotsResult.value = "扫描到 ${count} 个WiFi热点:\n$resultText"
    }

    private fun onScannedWifiHotspotsTimeout(model: DebugAiGlassesViewModel) {
        model.scannedWifiHotspotsResult.value = "查询WiFi热点列表超时"
    }

    /**
     * Dividing twice by 1024 scales the value to the MB shown in the label, e.g. 3,145,728 becomes
     * 3.
     */
    private fun onStorageSpace(model: DebugAiGlassesViewModel, event: AIGlassesStorageSpaceEvent) {
        val used = event.usedSpace / 1024 / 1024
        val total = event.totalSpace / 1024 / 1024
        model.storageSpaceResult.value = "存储空间: ${used}MB / ${total}MB"
    }

    private fun onStorageSpaceTimeout(model: DebugAiGlassesViewModel) {
        model.storageSpaceResult.value = "查询存储空间超时"
    }

    /**
     * A null event means timeout or failure. postValue lets this run off the main thread, unlike
     * the handlers that assign value directly, which must run on it.
     */
    private fun onTouchMapping(model: DebugAiGlassesViewModel, event: AIGlassesTouchMappingEvent?) {
        if (event == null) {
            model.touchMappingResult.postValue("查询触控映射树(0x23)超时或失败")
        } else {
            model.touchMappingResult.postValue(model.formatTouchMappingText(event, "查询结果"))
        }
    }

    private fun onVideoCount(model: DebugAiGlassesViewModel, event: AIGlassesVideoCountEvent) {
        model.videoCountResult.value = "视频数: ${event.count}"
    }

    private fun onVideoCountTimeout(model: DebugAiGlassesViewModel) {
        model.videoCountResult.value = "查询视频数超时"
    }

    private fun onVideoRecordingDuration(model: DebugAiGlassesViewModel, event: AIGlassesVideoDurationEvent) {
        model.videoDurationResult.value = "录制时长: ${event.duration}秒"
    }

    private fun onVideoRecordingDurationTimeout(model: DebugAiGlassesViewModel) {
        model.videoDurationResult.value = "查询录制时长超时"
    }

    /**
     * Null means timeout or failure.
     */
    private fun onVoiceLinkPriority(model: DebugAiGlassesViewModel, event: AIGlassesVoiceLinkPriorityEvent?) {
        if (event != null) {
            val prioritySetting = if (event.preferBluetooth) "优先蓝牙" else "优先 WiFi"
            model.voiceLinkPriorityResult.value = "当前链路优先: $prioritySetting"
        } else {
            model.voiceLinkPriorityResult.value = "查询链路优先超时或失败"
        }
    }

    private fun onVoiceTone(model: DebugAiGlassesViewModel, event: AIGlassesVoiceToneEvent) {
        model.voiceToneResult.value = "语音音色: ${event.voiceTone}"
    }

    private fun onVoiceToneTimeout(model: DebugAiGlassesViewModel) {
        model.voiceToneResult.value = "查询语音音色超时"
    }

    private fun onVolumeControlMode(model: DebugAiGlassesViewModel, event: AIGlassesControlMethodEvent) {
        model.volumeControlResult.value = "音量控制模式: ${event.controlMethod}"
    }

    private fun onVolumeControlModeTimeout(model: DebugAiGlassesViewModel) {
        model.volumeControlResult.value = "查询音量控制模式超时"
    }

    private fun onWanConnectionStatus(model: DebugAiGlassesViewModel, event: AIGlassesWanStatusEvent) {
        model.wanConnectionStatusResult.value = "广域网连接状态: ${if (event.isConnected) "已连接" else "未连接"}"
    }

    private fun onWanConnectionStatusTimeout(model: DebugAiGlassesViewModel) {
        model.wanConnectionStatusResult.value = "查询广域网连接状态超时"
    }

    private fun onWanList(model: DebugAiGlassesViewModel, event: AIGlassesWanListEvent) {
        val wifiListText = event.wifiList.joinToString("\n") {
            "ID: ${it.id}, 名称: ${it.name}, 密码: ${it.password}"
        }
        model.wanListResult.value = "广域网WiFi列表 (${event.wifiList.size}个):\n$wifiListText"
    }

    private fun onWanListTimeout(model: DebugAiGlassesViewModel) {
        model.wanListResult.value = "查询广域网WiFi列表超时"
    }

    private fun onWanSwitchStatus(model: DebugAiGlassesViewModel, event: AIGlassesWanSwitchStatusEvent) {
        model.wanStatusResult.value = "广域网状态: ${if (event.isEnabled) "已开启" else "已关闭"}"
    }

    private fun onWanSwitchStatusTimeout(model: DebugAiGlassesViewModel) {
        model.wanStatusResult.value = "查询广域网状态超时"
    }

    /**
     * An empty SSID or password is shown as 无 rather than as an empty field.
     */
    private fun onWanWifiInfo(model: DebugAiGlassesViewModel, event: AIGlassesWanWifiInfoEvent) {
        val ssidText = if (event.ssid.isNotEmpty()) "SSID: ${event.ssid}" else "SSID: 无"
        val passwordText = if (event.password.isNotEmpty()) "密码: ${event.password}" else "密码: 无"
        model.wanWifiInfoResult.value = "广域网已连接WiFi信息: $ssidText, $passwordText"
    }

    private fun onWanWifiInfoTimeout(model: DebugAiGlassesViewModel) {
        model.wanWifiInfoResult.value = "查询广域网已连接WiFi信息超时"
    }

    private fun onWifiSwitchControl(model: DebugAiGlassesViewModel, event: AIGlassesWifiSwitchEvent) {
        model.wifiSwitchResult.value = "WIFI开关: ${if (event.isEnabled) "开启" else "关闭"}"
    }

    private fun onWifiSwitchControlTimeout(model: DebugAiGlassesViewModel) {
        model.wifiSwitchResult.value = "查询WIFI开关状态超时"
    }

    /**
     * This uses postValue, so it may be called off the main thread and the text arrives on a later
     * main-thread dispatch. Success covers only the acknowledgement of SET 0x16, which is why the
     * message points to GET 0x21 for progress.
     */
    private fun onMediaCaptureActionSent(
        model: DebugAiGlassesViewModel,
        action: AiGlassesMediaCaptureAction,
        success: Boolean,
        errorMsg: String?
    ) {
        val label = model.mediaCaptureActionLabel(action)
        model.mediaCaptureResult.postValue(
            if (success) {
                "SET 0x16 $label 已发送（ACK 成功；进度以 GET 0x21 为准）"
            } else {
                "SET 0x16 $label 失败: ${errorMsg ?: "未知错误"}"
            }
        )
    }

    /**
     * A null status stands for timeout or failure. After the text is posted, onResult runs in both
     * cases and receives the same status, including null.
     */
    private fun onOtaUpgradeNotifyStatus(
        model: DebugAiGlassesViewModel,
        onResult: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)?,
        status: AIGlassesOtaStatusEvent.OtaStatus?
    ) {
        if (status != null) {
            // This when is exhaustive over the four OtaStatus constants, so adding a constant will
            // not compile until it gets a label here.
            val statusText = when (status) {
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOADING -> "OTA文件下载中"
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED -> "OTA文件下载完成"
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED -> "OTA文件下载失败"
                AIGlassesOtaStatusEvent.OtaStatus.VERIFY_FAILED -> "OTA校验失败"
            }
            model.otaStatusResult.postValue("OTA升级通知发送成功，状态: $statusText")
        } else {
            model.otaStatusResult.postValue("OTA升级通知发送超时或失败")
        }
        onResult?.invoke(status)
    }

    /**
     * Posted, so it may be called from any thread. A missing error message is shown as 未知错误.
     */
    private fun onPassthroughVisualQaSample(model: DebugAiGlassesViewModel, success: Boolean, errorMsg: String?) {
        model.passthroughDebugResult.postValue(
            if (success) "透传 visual_qa 已发送" else "透传失败: ${errorMsg ?: "未知错误"}"
        )
    }
}
