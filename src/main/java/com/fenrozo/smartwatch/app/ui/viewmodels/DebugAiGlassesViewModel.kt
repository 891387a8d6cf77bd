/*
 * Backs a debug screen for the glasses. Each public query or set method builds a command, mostly
 * through SendData, and sends it through writeData, writeDataWithEvent or aiGlassesService. The
 * reply, timeout or error then goes to a small handler that turns it into display text in one of
 * the MutableLiveData fields. Handlers are either private members or live in the companion object,
 * where they take the view model as an argument or as the extension receiver. All of them write
 * into the same fields, so a later reply or timeout replaces the earlier text.
 * lastDeviceConfigEvent is the shared capability snapshot: the touch-mapping, home-feature and
 * media-capture calls read it before sending, and the Mock setters copy it with one flag changed.
 * Local caches are read inside launchIO or viewModelScope on Dispatchers.IO, and the results are
 * published with postValue or after switching to Dispatchers.Main.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenrozo.filetransfer.model.FileEntry
import com.fenrozo.filetransfer.model.GetResponseCallback
import com.fenrozo.filetransfer.model.ListFileTypeFilter
import com.fenrozo.filetransfer.model.ListResponseCallback
import com.fenrozo.filetransfer.service.FileTransferProtocol
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesHomeFeatureId
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtherVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPassthroughResultEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesScannedWifiHotspotsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesStorageSpaceEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoDurationEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceLinkPriorityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanDeleteFailureInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanDeleteStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.db.repository.DeviceProductInfoRepository
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordDebugPrefs
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordManager
import com.fenrozo.smartwatch.app.ui.activities.debug.OpusEarTestDebugPrefs
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.utils.FtpProtocolDiagnosticHelper
import com.fenrozo.smartwatch.app.utils.MediaCaptureReasonStrings
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model for the debug screen. Each query keeps its latest text in its own LiveData, and a
 * newer result overwrites the older one. Each handler writes into the model passed as its
 * argument. The reply path and the timeout path fill the same LiveData, so the latest outcome
 * replaces the previous text.
 */
open class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    // 喇叭编码开关
    val opusEarTestEnabled = MutableLiveData<Boolean>()
    
    // 设备录音机开关
    val recordDeviceAudioEnabled = MutableLiveData<Boolean>()
    
    // 设备录音列表
    val audioRecords = MutableLiveData<List<DeviceVoiceRecordItem>>()
    
    // --- 查询指令 ---
    val videoDurationResult = MutableLiveData<String>()
    /**
     * Shared by the remove-sleep query handlers and by setLightLeakageSwitch, which sends the
     * remove-sleep switch command. Whichever finishes last, the query reply or the set result,
     * decides the text shown.
     */
    val lightLeakageSwitchResult = MutableLiveData<String>()
    /**
     * Filled only by onStorageSpace and its timeout handler, as used and total space in whole MB.
     */
    val storageSpaceResult = MutableLiveData<String>()
    /**
     * Written by the companion extensions handleLanStatusResult and handleLanStatusTimeout, which
     * use .value and so must run on the main thread.
     */
    val lanStatusResult = MutableLiveData<String>()
    /**
     * Holds the SSID and password pair from AIGlassesLanInfoEvent, or the timeout text; it is
     * written with .value, so updates must come from the main thread.
     */
    val lanInfoResult = MutableLiveData<String>()
    
    // 批量导出状态查询结果
    val batchExportResult = MutableLiveData<String>()
    
    // 照片数量查询结果
    val photoCountResult = MutableLiveData<String>()
    
    // 录像数量查询结果
    val videoCountResult = MutableLiveData<String>()
    
    // 录音数量查询结果
    val audioCountResult = MutableLiveData<String>()
    
    // 一键查询批量导出结果
    val queryBatchExportResult = MutableLiveData<String>()
    
    // WAN WiFi列表查询结果
    val wanListResult = MutableLiveData<String>()
    
    // 删除WAN WiFi结果
    val deleteWanWifiResult = MutableLiveData<String>()

    // AI 眼镜内部语言查询结果
    val aiGlassesLanguageResult = MutableLiveData<String>()

    // AI 音量查询结果
    val aiVolumeResult = MutableLiveData<String>()

    // 其他音量查询结果
    val otherVolumeResult = MutableLiveData<String>()

    // AI 音色切换查询结果
    val aiVoiceSwitchResult = MutableLiveData<String>()

    // 数据清理结果
    val dataCleanResult = MutableLiveData<String>()

    // 恢复出厂设置数据结果
    val resetFactoryDataResult = MutableLiveData<String>()

    // 扫描到的WiFi的热点信息查询结果
    val scannedWifiHotspotsResult = MutableLiveData<String>()

    // FTP 服务器结果
    val ftpResult = MutableLiveData<String>()

    // FTP 服务过程诊断结果
    val ftpDiagnosticResult = MutableLiveData<String>()

    // 功能数据结果
    val functionDataResult = MutableLiveData<String>()

    // 一键获取所有设置结果
    val getAllDeviceSettingsResult = MutableLiveData<String>()

    // OTA 状态结果
    val otaStatusResult = MutableLiveData<String>()

    // 设备版本信息结果
    val deviceVersionResult = MutableLiveData<String>()

    // 获取分辨率返回内容显示
    val resolutionResult = MutableLiveData<String>()

    // 获取质量返回内容显示
    val qualityResult = MutableLiveData<String>()

    // 获取BR连接状态
    val brConnectionStatusResult = MutableLiveData<String>()

    // 设备配置查询结果
    val deviceConfigResult = MutableLiveData<String>()
    /**
     * Shared by the query path (onVoiceLinkPriority) and the set path (onVoiceLinkPrioritySet), so
     * the screen shows whichever of the two finished last.
     */
    val voiceLinkPriorityResult = MutableLiveData<String>()
    // 透传调试结果
    val passthroughDebugResult = MutableLiveData<String>()
    /**
     * Written only by onUserLoginInfoSet, which sets it with setValue and therefore needs the main
     * thread.
     */
    val userLoginInfoResult = MutableLiveData<String>()

    /**
     * Receives the post-processing capability text or a timeout message from
     * handlePhotoPostProcessingCapabilityResult, always through postValue.
     */
    val photoPostProcessingResult = MutableLiveData<String>()

    // General 接口返回展示
    val generalDeviceParamsResult = MutableLiveData<String>()
    /**
     * Receives the SET 0x20 outcome text from onLivePrefSet before it re-queries the general
     * parameters.
     */
    val setLivePrefResult = MutableLiveData<String>()
    /**
     * Receives the SET 0x17 outcome from onAiGlassesAppActiveSet, with the active flag and the
     * reason byte written into the text.
     */
    val setAppActiveResult = MutableLiveData<String>()
    /**
     * One field for several paths: the media-capture action ACK, the stop ACK, the GET 0x21 send
     * result, and the interception messages written when the capability flag is off. Only the
     * latest of these stays visible.
     */
    val mediaCaptureResult = MutableLiveData<String>()

    /** 0x21 上报解析后的状态文案（最近一次） */
    val mediaCaptureStatusText = MutableLiveData<String>("GET 0x21 状态：未收到")
    /**
     * Null until a config arrives from the device, the local cache or a Mock setter. Every
     * capability guard treats null as unsupported. The guards read .value right away, so a
     * snapshot published with postValue is not visible to them until the main thread has applied
     * it.
     */
    val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()
    /**
     * Holds either the formatted capability text or one of the fixed texts for an invalid packet
     * or a timeout.
     */
    val recordingParamsCapabilityResult = MutableLiveData<String>()
    /**
     * Posted from onTouchMapping. It also receives the interception text when the cached config
     * lacks touch-mapping support.
     */
    val touchMappingResult = MutableLiveData<String>()
    /**
     * Filled from three sources: the live GET 0x24 result, the cached preference data, or a
     * refusal text when the capability flag is off. The newest one wins.
     */
    val homeFeaturesResult = MutableLiveData<String>()
    /**
     * Filled either by the live product-info query or by loadLocalProductInfoCache. Both post
     * complete text blocks.
     */
    val productInfoResult = MutableLiveData<String>()

    // 清除录音文件的结果
    val clearAudioRecordsResult = MutableLiveData("")

    // 音量控制模式查询结果
    val volumeControlResult = MutableLiveData<String>()

    // WIFI开关控制结果
    val wifiSwitchResult = MutableLiveData<String>()

    // 广域网状态结果
    val wanStatusResult = MutableLiveData<String>()

    /**
     * Only the setWanSwitch callbacks write here. The switch-status query reply
     * (onWanSwitchStatus) goes to wanStatusResult instead.
     */
    val wanSwitchResult = MutableLiveData<String>()

    // 广域网连接状态结果
    val wanConnectionStatusResult = MutableLiveData<String>()

    // 语音音色查询结果
    val voiceToneResult = MutableLiveData<String>()

    // 广域网已连接WiFi信息结果
    val wanWifiInfoResult = MutableLiveData<String>()

    /** 查本地 Room + 磁盘图包状态，拼成调试页展示文案。 */
    suspend fun buildLocalCacheStatusText(mac: String): String {
        // Suspends on the repository lookup. A null result means no stored row for this MAC, and
        // the text then reports only that.
        val productInfo = DeviceProductInfoRepository.getInstance().getByMac(mac)
        // Always evaluated, but appended only in the non-null branch, so a missing row hides the
        // package state.
        val pkgReady = ProductImagePaths.isPackageReady(mac)
        // Produces a header line followed by either one line for the missing row or five labelled
        // lines. The last line has no trailing newline.
        return buildString {
            append("本地缓存 (mac=").append(mac).append("):\n")
            if (productInfo == null) {
                append("无 Room 记录")
            } else {
                // Each nullable field is trimmed, then null becomes empty, then empty shows the
                // placeholder. For example, null, "" and "  " all end up as the same placeholder.
                append("customerCode: ").append(productInfo.customerCode?.trim().orEmpty().ifEmpty { "(空)" }).append("\n")
                append("customerModel: ").append(productInfo.customerModel?.trim().orEmpty().ifEmpty { "(空)" }).append("\n")
                append("zipUrl: ").append(productInfo.imageUrl?.trim().orEmpty().ifEmpty { "(空)" }).append("\n")
                // fetchedAt is appended as-is through StringBuilder.append, with no date
                // formatting.
                append("fetchedAt: ").append(productInfo.fetchedAt).append("\n")
                append("产品图包就绪: ").append(if (pkgReady) "是" else "否")
            }
        }
    }

    /**
     * A when expression over the enum with no else branch must be exhaustive. Adding a new
     * AiGlassesMediaCaptureAction constant therefore stops compilation until a label is added
     * here.
     */
    private fun mediaCaptureActionLabel(action: AiGlassesMediaCaptureAction): String = when (action) {
        AiGlassesMediaCaptureAction.STOP -> "停止"
        AiGlassesMediaCaptureAction.AI_VISION -> "AI识图"
        AiGlassesMediaCaptureAction.PHOTO -> "拍照"
        AiGlassesMediaCaptureAction.AUDIO -> "录音"
        AiGlassesMediaCaptureAction.VIDEO -> "录像"
        AiGlassesMediaCaptureAction.AI_VISUAL_QA -> "拍图答题(0x05)"
        AiGlassesMediaCaptureAction.PHOTO_TRANSLATION -> "拍照翻译(0x06)"
        AiGlassesMediaCaptureAction.LIVE_VIDEO -> "视频直播(0x07)"
    }


    /**
     * Formats the GET 0x22 reply. A packet flagged invalid gives only a fixed error text; a valid
     * one gives version, defaults and options.
     */
    private fun onRecordingParamsCapability(model: DebugAiGlassesViewModel, event: AIGlassesRecordingParamsCapabilityEvent) {
        if (event.valid) {
            // Durations are joined on one line; for example [10, 30, 60] becomes "10, 30, 60".
            val durationsText = event.durations.joinToString(", ")
            // Each resolution option gets its own line, e.g. target 1920x1080 with ppMode 1 and
            // capture 2560x1440 gives "1920x1080 (PP:1, Cap:2560x1440)".
            val resolutionsText = event.resolutions.joinToString("\n") {
                "${it.targetWidth}x${it.targetHeight} (PP:${it.ppMode}, Cap:${it.captureWidth}x${it.captureHeight})"
            }
            val text = "版本: ${event.rcVer}\n" +
                    "默认时长: ${event.defaultDurationSec}s\n" +
                    "默认分辨率: ${event.defaultTargetWidth}x${event.defaultTargetHeight}\n" +
                    "可选时长: $durationsText\n" +
                    "可选分辨率:\n$resolutionsText"
            // Written with .value, so this handler must be called on the main thread. The same
            // holds for the timeout handler below, which writes the same field.
            model.recordingParamsCapabilityResult.value = text
        } else {
            model.recordingParamsCapabilityResult.value = "收到非法的录像参数能力数据包"
        }
    }

    /**
     * Runs on the failure path of queryRecordingParamsCapability and overwrites any earlier
     * capability text.
     */
    private fun onRecordingParamsCapabilityTimeout(model: DebugAiGlassesViewModel) {
        model.recordingParamsCapabilityResult.value = "查询录像参数能力超时"
    }

    /**
     * Writes to lightLeakageSwitchResult, the same field that setLightLeakageSwitch reports into,
     * as on or off from isEnabled.
     */
    private fun onRemoveSleepSwitch(model: DebugAiGlassesViewModel, event: AIGlassesRemoveSleepEvent) {
        model.lightLeakageSwitchResult.value = "休眠开关: ${if (event.isEnabled) "开启" else "关闭"}"
    }

    /**
     * Failure path of queryRemoveSleepSwitch; it replaces whatever switch text was there.
     */
    private fun onRemoveSleepSwitchTimeout(model: DebugAiGlassesViewModel) {
        model.lightLeakageSwitchResult.value = "查询休眠开关状态超时"
    }

    /**
     * queryResolution hands a nullable Pair. Null covers both timeout and failure, so the two
     * cannot be told apart here.
     */
    private fun onResolution(model: DebugAiGlassesViewModel, resolution: Pair<*, *>?) {
        if (resolution != null) {
            // Uses the two components as they are, e.g. Pair(1280, 720) gives "1280x720"; the star
            // projection lets any element types through.
            model.resolutionResult.value = "当前分辨率: ${resolution.first}x${resolution.second}"
        } else {
            model.resolutionResult.value = "查询分辨率超时或失败"
        }
    }

    private fun onScannedWifiHotspots(model: DebugAiGlassesViewModel, event: AIGlassesScannedWifiHotspotsEvent) {
        // An empty hotspot list still writes the header with a count of 0, followed by a fixed
        // "none scanned" line.
        val count = event.wifiHotspots.size
        val resultText = if (count > 0) {
            // One bullet per hotspot, showing only its SSID; for example two hotspots give two
            // bullet lines under "扫描到 2 个WiFi热点".
            event.wifiHotspots.joinToString("\n") { "• ${it.ssid}" }
        } else {
            "未扫描到WiFi热点"
        }
        model.scannedWifiHotspotsResult.value = "扫描到 ${count} 个WiFi热点:\n$resultText"
    }

    /**
     * Failure path of queryScannedWifiHotspots, which waits up to 10000 ms before this runs.
     */
    private fun onScannedWifiHotspotsTimeout(model: DebugAiGlassesViewModel) {
        model.scannedWifiHotspotsResult.value = "查询WiFi热点列表超时"
    }

    private fun onStorageSpace(model: DebugAiGlassesViewModel, event: AIGlassesStorageSpaceEvent) {
        // Divides by 1024 twice to get the MB figure the label shows. For integer fields the
        // result is truncated, e.g. 1,572,864 becomes 1 and anything under 1,048,576 shows as 0.
        val used = event.usedSpace / 1024 / 1024
        val total = event.totalSpace / 1024 / 1024
        model.storageSpaceResult.value = "存储空间: ${used}MB / ${total}MB"
    }

    private fun onStorageSpaceTimeout(model: DebugAiGlassesViewModel) {
        model.storageSpaceResult.value = "查询存储空间超时"
    }

    /**
     * Null covers both timeout and failure. Both branches use postValue, so this may be called
     * from any thread.
     */
    private fun onTouchMapping(model: DebugAiGlassesViewModel, event: AIGlassesTouchMappingEvent?) {
        if (event == null) {
            model.touchMappingResult.postValue("查询触控映射树(0x23)超时或失败")
        } else {
            // The formatting is done by formatTouchMappingText, which passes the event on to
            // TouchMappingLabels.
            model.touchMappingResult.postValue(model.formatTouchMappingText(event, "查询结果"))
        }
    }

    /**
     * Shows the raw count from the event with no range check.
     */
    private fun onVideoCount(model: DebugAiGlassesViewModel, event: AIGlassesVideoCountEvent) {
        model.videoCountResult.value = "视频数: ${event.count}"
    }

    private fun onVideoCountTimeout(model: DebugAiGlassesViewModel) {
        model.videoCountResult.value = "查询视频数超时"
    }

    /**
     * The duration is shown in seconds exactly as the event carries it.
     */
    private fun onVideoRecordingDuration(model: DebugAiGlassesViewModel, event: AIGlassesVideoDurationEvent) {
        model.videoDurationResult.value = "录制时长: ${event.duration}秒"
    }

    /**
     * Failure path of queryVideoRecordingDuration, whose writeDataWithEvent call sets timeoutMs to
     * 5000.
     */
    private fun onVideoRecordingDurationTimeout(model: DebugAiGlassesViewModel) {
        model.videoDurationResult.value = "查询录制时长超时"
    }

    /**
     * A null event means the service reported no result. A non-null one is shown as either
     * Bluetooth-first or WiFi-first, depending on preferBluetooth.
     */
    private fun onVoiceLinkPriority(model: DebugAiGlassesViewModel, event: AIGlassesVoiceLinkPriorityEvent?) {
        if (event != null) {
            val prioritySetting = if (event.preferBluetooth) "优先蓝牙" else "优先 WiFi"
            model.voiceLinkPriorityResult.value = "当前链路优先: $prioritySetting"
        } else {
            model.voiceLinkPriorityResult.value = "查询链路优先超时或失败"
        }
    }

    /**
     * The tone value is printed as the event holds it, without mapping to a label.
     */
    private fun onVoiceTone(model: DebugAiGlassesViewModel, event: AIGlassesVoiceToneEvent) {
        model.voiceToneResult.value = "语音音色: ${event.voiceTone}"
    }

    private fun onVoiceToneTimeout(model: DebugAiGlassesViewModel) {
        model.voiceToneResult.value = "查询语音音色超时"
    }

    /**
     * controlMethod is printed raw; no names are mapped for the mode values here.
     */
    private fun onVolumeControlMode(model: DebugAiGlassesViewModel, event: AIGlassesControlMethodEvent) {
        model.volumeControlResult.value = "音量控制模式: ${event.controlMethod}"
    }

    private fun onVolumeControlModeTimeout(model: DebugAiGlassesViewModel) {
        model.volumeControlResult.value = "查询音量控制模式超时"
    }

    /**
     * Uses isConnected from AIGlassesWanStatusEvent. The set path (onWanSettingEvent) reads the
     * same event type through its status enum.
     */
    private fun onWanConnectionStatus(model: DebugAiGlassesViewModel, event: AIGlassesWanStatusEvent) {
        model.wanConnectionStatusResult.value = "广域网连接状态: ${if (event.isConnected) "已连接" else "未连接"}"
    }

    private fun onWanConnectionStatusTimeout(model: DebugAiGlassesViewModel) {
        model.wanConnectionStatusResult.value = "查询广域网连接状态超时"
    }

    private fun onWanList(model: DebugAiGlassesViewModel, event: AIGlassesWanListEvent) {
        // One line per saved network, with ID, name and password. An empty list gives a count of 0
        // and an empty body.
        val wifiListText = event.wifiList.joinToString("\n") {
            "ID: ${it.id}, 名称: ${it.name}, 密码: ${it.password}"
        }
        model.wanListResult.value = "广域网WiFi列表 (${event.wifiList.size}个):\n$wifiListText"
    }

    /**
     * Failure path of queryWanList; it replaces any earlier list text.
     */
    private fun onWanListTimeout(model: DebugAiGlassesViewModel) {
        model.wanListResult.value = "查询广域网WiFi列表超时"
    }

    /**
     * Although it answers the switch-status query, it writes wanStatusResult, which
     * onWanSettingEvent and its timeout and error handlers also use.
     */
    private fun onWanSwitchStatus(model: DebugAiGlassesViewModel, event: AIGlassesWanSwitchStatusEvent) {
        model.wanStatusResult.value = "广域网状态: ${if (event.isEnabled) "已开启" else "已关闭"}"
    }

    private fun onWanSwitchStatusTimeout(model: DebugAiGlassesViewModel) {
        model.wanStatusResult.value = "查询广域网状态超时"
    }

    private fun onWanWifiInfo(model: DebugAiGlassesViewModel, event: AIGlassesWanWifiInfoEvent) {
        // Empty SSID or password is replaced by a "none" word, so the line always has both parts.
        val ssidText = if (event.ssid.isNotEmpty()) "SSID: ${event.ssid}" else "SSID: 无"
        val passwordText = if (event.password.isNotEmpty()) "密码: ${event.password}" else "密码: 无"
        model.wanWifiInfoResult.value = "广域网已连接WiFi信息: $ssidText, $passwordText"
    }

    private fun onWanWifiInfoTimeout(model: DebugAiGlassesViewModel) {
        model.wanWifiInfoResult.value = "查询广域网已连接WiFi信息超时"
    }

    /**
     * Answers queryWifiSwitchControl. setWifiSwitch writes the same field, so the latest of the
     * two wins.
     */
    private fun onWifiSwitchControl(model: DebugAiGlassesViewModel, event: AIGlassesWifiSwitchEvent) {
        model.wifiSwitchResult.value = "WIFI开关: ${if (event.isEnabled) "开启" else "关闭"}"
    }

    private fun onWifiSwitchControlTimeout(model: DebugAiGlassesViewModel) {
        model.wifiSwitchResult.value = "查询WIFI开关状态超时"
    }

    private fun onMediaCaptureActionSent(
        model: DebugAiGlassesViewModel,
        action: AiGlassesMediaCaptureAction,
        success: Boolean,
        errorMsg: String?
    ) {
        // Calls the private label helper through the model parameter, so the text uses the same
        // names as the action enum mapping.
        val label = model.mediaCaptureActionLabel(action)
        // On success the text says only that the ACK arrived. Per the text itself, progress must
        // then be followed through GET 0x21.
        model.mediaCaptureResult.postValue(
            if (success) {
                "SET 0x16 $label 已发送（ACK 成功；进度以 GET 0x21 为准）"
            } else {
                "SET 0x16 $label 失败: ${errorMsg ?: "未知错误"}"
            }
        )
    }

    private fun onOtaUpgradeNotifyStatus(
        model: DebugAiGlassesViewModel,
        onResult: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)?,
        status: AIGlassesOtaStatusEvent.OtaStatus?
    ) {
        // A null status means the notify got no usable reply. It produces a single
        // timeout-or-failure text.
        if (status != null) {
            // An exhaustive when over the four OtaStatus values; a new constant would fail
            // compilation here.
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
        // The caller's callback runs after the LiveData update and gets the raw status, including
        // null on failure.
        onResult?.invoke(status)
    }

    /**
     * A missing errorMsg is shown as a generic unknown-error text instead of null.
     */
    private fun onPassthroughVisualQaSample(model: DebugAiGlassesViewModel, success: Boolean, errorMsg: String?) {
        model.passthroughDebugResult.postValue(
            if (success) "透传 visual_qa 已发送" else "透传失败: ${errorMsg ?: "未知错误"}"
        )
    }

    /**
     * WiFi开关设置成功
     */
    private fun onWifiSwitchSuccess(event: AIGlassesLanStatusEvent, onResult: ((Boolean, Boolean, String?) -> Unit)?) {
        // Reports the state the device returned in the event, which may differ from the state that
        // was requested.
        val statusText = if (event.isEnabled) "已开启" else "未开启"
        wifiSwitchResult.value = "设置WIFI开关成功，当前状态: $statusText"
        // Callback arguments are (success, device state, error). On success the error is always
        // null.
        onResult?.invoke(true, event.isEnabled, null)
    }

    /**
     * WiFi开关设置超时
     */
    private fun onWifiSwitchTimeout(enabled: Boolean, onResult: ((Boolean, Boolean, String?) -> Unit)?) {
        // Hands back the requested state with a fixed timeout message, because no device state
        // arrived.
        wifiSwitchResult.value= "设置WIFI开关超时"
        onResult?.invoke(false, enabled, "设置超时")
    }

    /**
     * WiFi开关设置错误
     */
    private fun onWifiSwitchError(enabled: Boolean, error: String, onResult: ((Boolean, Boolean, String?) -> Unit)?) {
        // Same callback shape as the timeout path, carrying the error text from
        // writeDataWithEvent.
        wifiSwitchResult.value = "设置WIFI开关失败: $error"
        onResult?.invoke(false, enabled, error)
    }

    /**
     * 广域网 WiFi 设置完成
     */
    private fun onWanSettingEvent(event: AIGlassesWanStatusEvent) {

        // An exhaustive when over the four connection states. Only CONNECTED counts as success,
        // and its text includes the enum name.
        when (event.status) {
            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED -> {
                wanStatusResult.value = "设置广域网WiFi成功: ${event.status.name}"
            }
            AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED -> {
                wanStatusResult.value = "设置广域网WiFi失败: 未连接"
            }
            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED -> {
                wanStatusResult.value = "设置广域网WiFi失败: 连接失败"
            }
            AIGlassesWanStatusEvent.WanConnectionStatus.PASSWORD_ERROR -> {
                wanStatusResult.value = "设置广域网WiFi失败: 密码错误"
            }
        }
    }

    /**
     * 广域网 WiFi 设置超时
     */
    private fun onWanSettingTimeout() {
        // Runs after the 10000 ms timeout given by setWanSetting.
        wanStatusResult.value = "设置广域网WiFi超时"
    }

    /**
     * 广域网 WiFi 设置错误
     */
    private fun onWanSettingError(error: String) {
        // Reached through onUnexpectedError. It shares wanStatusResult with the switch-status
        // query.
        wanStatusResult.value = "设置广域网WiFi失败: $error"
    }

    /**
     * 设置语音链路优先级（偏好）回调。
     */
    private fun onVoiceLinkPrioritySet(preferBle: Boolean, isSuccess: Boolean, errorMsg: String?) {
        // The success text echoes the requested preference, not a re-queried one. Running
        // queryVoiceLinkPriority afterwards confirms the device state.
        if (isSuccess) {
            val label = if (preferBle) "优先蓝牙" else "优先 WiFi"
            voiceLinkPriorityResult.value = "设置成功: $label"
        } else {
            voiceLinkPriorityResult.value = "设置失败: ${errorMsg ?: "未知错误"}"
        }
    }

    /**
     * 处理 WAN 开关设置错误
     */
    private fun onWanSwitchError(onResult: ((Boolean, Boolean, String?) -> Unit)?, enabled: Boolean, errorMessage: String) {
        // Callback arguments are (success=false, requested state, error message).
        wanSwitchResult.value = "设置广域网WIFI开关失败: $errorMessage"
        onResult?.invoke(false, enabled, errorMessage)
    }

    /**
     * 处理 WAN 开关设置超时
     */
    private fun onWanSwitchTimeout(onResult: ((Boolean, Boolean, String?) -> Unit)?, enabled: Boolean) {
        // Mirrors onWifiSwitchTimeout, but writes to wanSwitchResult.
        wanSwitchResult.value = "设置广域网WIFI开关超时"
        onResult?.invoke(false, enabled, "设置超时")
    }

    /**
     * 处理 WAN 开关设置结果
     */
    private fun onWanSwitchEvent(
        eventSwitch: AIGlassesWanSwitchStatusEvent,
        onResult: ((Boolean, Boolean, String?) -> Unit)?
    ) {
        // The text and the callback use the isEnabled reported by the device, not the requested
        // value.
        val statusText = if (eventSwitch.isEnabled) "已开启" else "已关闭"
        wanSwitchResult.value = "设置广域网WIFI开关成功，当前状态: $statusText"
        onResult?.invoke(true, eventSwitch.isEnabled, null)
    }

    /**
     * 设置组合音视频流参数回调，成功后重新查询通用设备参数。
     *
     * @param codecName 音频编码格式名称
     * @param transName 音频传输格式名称
     */
    private fun onLivePrefSet(codecName: String, transName: String, model: DebugAiGlassesViewModel, function: ((Boolean, String?) -> Unit)?, isSuccess: Boolean, errorMsg: String?) {
        // Writes to this instance's setLivePrefResult, notifies the caller, and then, only on
        // success, re-queries GET 0x20 through model. That refreshes generalDeviceParamsResult
        // with the new codec and transport.
        setLivePrefResult.postValue(if (isSuccess) "SET 0x20 成功: Codec=$codecName, Trans=$transName (ACK=0x01)" else "SET 0x20 失败: ${errorMsg?:"未知错误"}")
        function?.invoke(isSuccess, errorMsg)
        if (isSuccess) {
            model.queryGeneralDeviceParams()
        }
    }

    /**
     * 设置 App 前后台状态回调。
     *
     * @param isActive true=激活APP, false=取消激活APP
     * @param reason 原因码
     */
    private fun onAiGlassesAppActiveSet(
        isActive: Boolean,
        reason: Byte,
        model: DebugAiGlassesViewModel,
        onResult: ((Boolean, String?) -> Unit)?,
        isSuccess: Boolean,
        errorMsg: String?
    ) {
        // The reason byte is printed as a signed Kotlin Byte, e.g. a reason of 0x81 appears as
        // -127 in the text.
        val order = if (isActive) "激活(Active=1, reason=$reason)" else "取消激活(Active=0, reason=$reason)"
        setAppActiveResult.postValue(if (isSuccess) "SET 0x17 $order 成功" else "SET 0x17 $order 失败: ${errorMsg ?: "未知错误"}")
        // The caller's callback gets the raw success flag and error message after the text is
        // posted.
        onResult?.invoke(isSuccess, errorMsg)
    }

    /**
     * 设置录制时长回调
     */
    private fun onVideoRecordingDurationSet(model: DebugAiGlassesViewModel, isSuccess: Boolean, errorMsg: String?) {

        // Writes to this instance's field with .value, so it must be called on the main thread. A
        // null errorMsg shows as "null" in the failure text.
        if (isSuccess) {
            videoDurationResult.value = "设置录制时长成功"
        } else {
            videoDurationResult.value = "设置录制时长失败: $errorMsg"
        }
    }

    /**
     * 设置音量控制模式回调
     */
    private fun onVolumeControlModeSet(model: DebugAiGlassesViewModel, isSuccess: Boolean, errorMsg: String?) {

        // Same pattern as the duration setter: fixed success text, or the failure text with the
        // raw error.
        if (isSuccess) {
            volumeControlResult.value = "设置音量控制模式成功"
        } else {
            volumeControlResult.value = "设置音量控制模式失败: $errorMsg"
        }
    }

    /**
     * 佩戴检测开关设置回调
     */
    private fun onLightLeakageSwitchSet(model: DebugAiGlassesViewModel,  function: ((Boolean, Boolean, String?) -> Unit)?,enabled: Boolean, isSuccess: Boolean, errorMsg: String?) {
        // The callback's middle argument is always the requested state, in both branches, because
        // this command returns no device state.
        if (isSuccess) {
            lightLeakageSwitchResult.value = "设置佩戴检测成功"
            function?.invoke(true, enabled, null)
        } else {
            lightLeakageSwitchResult.value = "设置佩戴检测失败: $errorMsg"
            function?.invoke(false, enabled, errorMsg)
        }
    }

    /**
     * 正式升级 OTA 状态回调
     */
    private fun onFormalOtaStatus(model: DebugAiGlassesViewModel,title:String, onCallback: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)?, otaStatusEvent: AIGlassesOtaStatusEvent.OtaStatus?) {
        // A null status updates no text but is still passed to onCallback. The labels differ from
        // the notify handler, e.g. DOWNLOAD_COMPLETED reads as "delivery complete".
        if (otaStatusEvent != null) {
            val status = when (otaStatusEvent) {
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOADING -> "OTA文件下载中/传输中"
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED -> "OTA投递完成"
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED -> "OTA失败"
                AIGlassesOtaStatusEvent.OtaStatus.VERIFY_FAILED -> "OTA校验失败"
            }
            // The title the caller supplied is embedded in the text, so several upgrade runs can
            // be told apart.
            model.otaStatusResult.postValue("正式升级($title): ${status}")
        }
        onCallback?.invoke(otaStatusEvent)
    }

    /**
     * 设置AI音量回调
     */
    private fun onAiVolumeSet(model: DebugAiGlassesViewModel, onAiResult: ((Boolean, String?) -> Unit)?, isSuccess: Boolean, errorMsg: String?) {
        // Uses setValue on this instance, so it needs the main thread, like the other set handlers
        // below.
        if (isSuccess) {
            aiVolumeResult.setValue("设置AI音量成功")
            // On success the callback gets a null error; on failure it gets the raw errorMsg.
            onAiResult?.invoke(true, null)
        } else {
            aiVolumeResult.setValue("设置AI音量失败: $errorMsg")
            onAiResult?.invoke(false, errorMsg)
        }
    }

    /**
     * 设置其他音量
     */
    private fun onOtherVolumeSet(model: DebugAiGlassesViewModel,onOtherResult: ((Boolean, String?) -> Unit)?,isSuccess: Boolean, errorMsg: String?) {
        // Same flow as onAiVolumeSet, but for the other-volume field and callback.
        if (isSuccess) {
            otherVolumeResult.setValue("设置其他音量成功")
            onOtherResult?.invoke(true, null)
        } else {
            otherVolumeResult.setValue("设置其他音量失败: $errorMsg")
            onOtherResult?.invoke(false, errorMsg)
        }
    }

    /**
     * 设置AI语音开关
     */
    private fun onAiVoiceSwitchSet(model: DebugAiGlassesViewModel,onCallback: ((Boolean, Boolean, String?) -> Unit)?,enabled: Boolean, isSuccess: Boolean, errorMsg: String?) {
        // The callback gets the requested enabled flag in both branches, since writeData returns
        // only success and a message.
        if (isSuccess) {
            aiVoiceSwitchResult.setValue("设置AI语音开关成功")
            onCallback?.invoke(true, enabled, null)
        } else {
            aiVoiceSwitchResult.setValue("设置AI语音开关失败: $errorMsg")
            onCallback?.invoke(false, enabled, errorMsg)
        }
    }

    /**
     * 设置语音音色回调
     */
    private fun onVoiceToneSet(model: DebugAiGlassesViewModel, onResult: ((Boolean, String?) -> Unit)?, isSuccess: Boolean, errorMsg: String?) {
        // Success text is fixed and does not repeat the tone that was sent.
        if (isSuccess) {
            voiceToneResult.setValue("设置语音音色成功")
            onResult?.invoke(true, null)
        } else {
            voiceToneResult.setValue("设置语音音色失败: $errorMsg")
            onResult?.invoke(false, errorMsg)
        }
    }

    /**
     * 设置分辨率回调
     */
    private fun onResolutionSet(model: DebugAiGlassesViewModel, width: Int, height: Int, isSuccess: Boolean, errorMsg: String?) {
        // On success the requested width and height are echoed, e.g. 1920 and 1080 give
        // "1920x1080".
        if (isSuccess) {
            resolutionResult.setValue("设置分辨率成功: ${width}x${height}")
        } else {
            resolutionResult.setValue("设置分辨率失败: $errorMsg")
        }
    }

    /**
     * 设置画质回调
     */
    private fun onQualitySet(model: DebugAiGlassesViewModel, quality: String, isSuccess: Boolean, errorMsg: String?) {
        // quality here is the label setQuality already built, not the raw byte.
        if (isSuccess) {
            qualityResult.setValue("设置画质成功: ${quality}")
        } else {
            qualityResult.setValue("设置画质失败: $errorMsg")
        }
    }

    /**
     * 设置用户登录信息回调
     */
    private fun onUserLoginInfoSet(model: DebugAiGlassesViewModel, userId: Long, onResult: ((Boolean, String?) -> Unit)?, isSuccess: Boolean, errorMsg: String?) {
        // The success text includes the 64-bit userId as a decimal.
        if (isSuccess) {
            userLoginInfoResult.setValue("设置用户登录信息成功: 用户ID=${userId}")
            onResult?.invoke(true, null)
        } else {
            userLoginInfoResult.setValue("设置用户登录信息失败: $errorMsg")
            onResult?.invoke(false, errorMsg)
        }
    }

    /**
     * 停止拍照/录像回调
     */
    private fun onMediaCaptureStopped(model: DebugAiGlassesViewModel, isSuccess: Boolean, errorMsg: String?) {
        // On success the text only confirms the ACK. Per the text itself, the capture is finished
        // once GET 0x21 moves from done to idle.
        mediaCaptureResult.postValue(
            if (isSuccess) "SET 0x16 停止已发送（ACK 成功；等待 GET 0x21 done→idle）"
            else "SET 0x16 停止失败: ${errorMsg ?: "未知错误"}"
        )
    }


    /**
     * 清除录音文件
     */
    fun clearAudioRecords() {
        // Clearing and re-listing run on IO. The switch to Main is needed because both fields are
        // set with .value.
        viewModelScope.launch(Dispatchers.IO) {
            DeviceVoiceRecordManager.clearAllRecords()
            // Listing after the clear shows whatever is left on disk, which is normally empty.
            val records = DeviceVoiceRecordManager.listRecords()
            withContext(Dispatchers.Main) {
                clearAudioRecordsResult.value = "清除录音文件成功"
                audioRecords.value = records
            }
        }
    }

    /**
     * 清除眼镜数据
     */
    fun clearData() {
        // The !! makes a null command from SendData throw before anything is sent. The callback
        // goes through the companion handler.
        writeData(
            data = SendData.getAiGlassesDataClear()!!,
            description = "清除眼镜数据",
            callback = { isSuccess, errorMsg ->
                onClearDataResult(this, isSuccess, errorMsg)
            }
        )
    }

    /**
     * 恢复出厂设置
     */
    fun factoryReset() {
        // Same pattern as clearData: the command must be non-null, and the outcome lands in
        // resetFactoryDataResult.
        writeData(
            data = SendData.getResetDevice()!!,
            description = "恢复出厂设置",
            callback = { isSuccess, errorMsg ->
                onFactoryResetResult(this, isSuccess, errorMsg)
            }
        )
    }

    /**
     * 删除广域网WiFi
     * @param wifiIdsText WiFi ID列表，用逗号分隔
     */
    fun deleteWanWifi(wifiIdsText: String) {
        // Parses a comma list, e.g. " 3, ,5" gives [3, 5], and "3,x" throws NumberFormatException.
        // It then fetches the WAN list first, because the delete command needs each network's name
        // as well as its ID.
        try {
            val wifiIds = wifiIdsText.split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .map { it.toInt() }

            // Input of only commas or blanks becomes an empty list. That returns early, before any
            // command is sent.
            if (wifiIds.isEmpty()) {
                deleteWanWifiResult.value = "请输入要删除的WiFi ID"
                return
            }

            // 先查询当前所有WiFi列表
            writeDataWithEvent<AIGlassesWanListEvent>(
                data = SendData.getQueryAiGlassesWanList()!!,
                AIGlassesWanListEvent::class.java,
                onSuccess = { event -> handleWanWifiList(wifiIds, this, event) },
                onError = { onWanWifiListTimeout(this) }
            )
        } catch (e: NumberFormatException) {
            // Must come before the general Exception catch, because NumberFormatException is a
            // subclass and would otherwise be caught there.
            deleteWanWifiResult.value = "WiFi ID格式错误，请输入数字"
        } catch (e: Exception) {
            // Also catches a null command from SendData, since the !! above throws
            // NullPointerException inside the try.
            deleteWanWifiResult.value = "删除广域网WiFi异常: ${e.message}"
        }
    }

    /**
     * 启用FTP服务
     */
    fun enableFtpService(callback: ((Boolean, String?) -> Unit)? = null) {
        // The service's second value is the FTP URL. It is passed on as the ip argument of
        // onEnableFtpResult.
        aiGlassesService.enableFtpService(
            callback = { isSuccess, ftpUrl, errorMsg ->
                onEnableFtpResult(this, callback, isSuccess, ftpUrl, errorMsg)
            }
        )
    }

    /**
     * 关闭FTP服务
     */
    fun disableFtpService(callback: ((Boolean, String?) -> Unit)? = null) {
        // The caller's optional callback is forwarded to the companion handler, which calls it
        // after posting ftpResult.
        aiGlassesService.disableFtpService(
            callback = { isSuccess, errorMsg ->
                onDisableFtpResult(this, callback, isSuccess, errorMsg)
            }
        )
    }

    /**
     * 格式化设备配置信息
     */
    fun formatDeviceConfigText(event: AIGlassesDeviceConfigEvent, prefix: String): String {
        // Gives a prefix line and one line for each of the 19 flags, with no trailing newline. For
        // bits 12 to 15 and 18 the labels show "shown" when the flag is true, noted as bit=0. Bit
        // 17's support is likewise labelled as bit=0.
        return "$prefix:\n" + "长按3S UI(位0): ${if (event.longPress3SUIVisible) "显示" else "隐藏"}\n" + "传输通道(位1): ${if (event.useBluetoothForTransfer) "蓝牙" else "WiFi FTP"}\n" + "语音链路优先设置入口(位2): ${if (event.voiceLinkPrioritySettingVisible) "展示" else "隐藏"}\n" + "照片导出后处理(0x1F): ${if (event.photoPostProcessingCapabilitySupported) "支持 (位3)" else "不支持"}\n" + "佩戴检测(位4): ${if (event.wearDetectionSupported) "开启 (位4只读)" else "关闭/不支持 (位4)"}\n" + "通用设备参数(0x20): ${if (event.generalDeviceParamsSupported) "支持 (位5→GET 0x20)" else "不支持"}\n" + "多媒体采集: ${if (event.mediaCaptureSupported) "支持 (位6→SET 0x16 + GET 0x21)" else "不支持"}\n" + "录像参数能力(0x22): ${if (event.recordingParamsSupported) "支持 (位7→GET 0x22)" else "不支持"}\n" + "触控映射(0x23): ${if (event.touchMappingSupported) "支持 (位8→GET 0x23)" else "不支持"}\n" + "首页功能能力(0x24): ${if (event.homeFeaturesSupported) "支持 (位9→GET 0x24)" else "不支持"}\n" + "同声翻译触发方式: ${if (event.simultaneousTranslationHandsFree) "免长按 (位10=1)" else "需长按说话 (位10=0)"}\n" + "音色管理模式(位11): ${if (event.voiceTonePureLocal) "纯本地托管 (位11=1，免ACK)" else "设备联动 (位11=0，需0x07 ACK)"}\n" + "眼镜WiFi设置入口(位12): ${if (event.glassesWifiSettingVisible) "展示 (位12=0)" else "隐藏 (位12=1)"}\n" + "录像分辨率设置入口(位13): ${if (event.videoResolutionSettingVisible) "展示 (位13=0)" else "隐藏 (位13=1)"}\n" + "录像画质设置入口(位14): ${if (event.videoQualitySettingVisible) "展示 (位14=0)" else "隐藏 (位14=1)"}\n" + "语音唤醒设置入口(位15): ${if (event.voiceWakeSettingVisible) "展示 (位15=0)" else "隐藏 (位15=1)"}\n" + "App会话激活态(位16): ${if (event.appActiveSupported) "支持 (位16=1→可发SET 0x17)" else "不支持 (位16=0，严禁下发)"}\n" + "语音动作指令联动(位17): ${if (event.voiceActionSupported) "支持 (位17=0，默认/老固件)" else "不支持 (位17=1，新平台裁剪)"}\n" + "录像时长设置入口(位18): ${if (event.videoDurationSettingVisible) "展示 (位18=0)" else "隐藏 (位18=1)"}"
    }

    /**
     * 格式化首页功能数据
     */
    fun formatHomeFeaturesData(
        hfVer: Int,
        featureIds: List<Int>,
        prefix: String
    ): String {
        // Only versions 1 and 2 get a description. Any other value, e.g. 3, prints just the hex
        // number.
        val versionLabel = when (hfVer) {
            0x01 -> " (v1 老平台兜底兼容)"
            0x02 -> " (v2 动态管控规范)"
            else -> ""
        }
        return buildString {
            append(prefix)
            append(":\n")
            // The version hex is lowercase and unpadded, e.g. 10 prints as "0xa", while the
            // per-item lines use uppercase.
            append("HF-Ver=0x${hfVer.toString(16)}$versionLabel\n")
            // The count is printed even when the list is empty, followed by a fixed "no entries"
            // line.
            append("FeatureCount=${featureIds.size}")
            if (featureIds.isEmpty()) {
                append("\n(无首页入口)")
            } else {
                // formatHexItem uppercases with Locale.ROOT, e.g. [1, 26] becomes "0x1, 0x1A".
                val hexList = featureIds.joinToString(", ") { formatHexItem(it) }
                append("\n十六进制: [$hexList]\n")
                // Entries are numbered from 1, and the label for each ID comes from
                // AiGlassesHomeFeatureId.labelFor.
                featureIds.forEachIndexed { index, id ->
                    append("\n[${index + 1}] 0x${id.toString(16).uppercase()} — ${AiGlassesHomeFeatureId.labelFor(id)}")
                }
            }
        }
    }

    /**
     * 格式化通用设备参数数据
     */
    fun formatGeneralDeviceParamsText(
        event: AIGlassesGeneralDeviceParamsEvent
    ): String {
        // A null codec is labelled as the JPEG default. Any value other than 0 or 1 is printed in
        // hex and, per the label, treated as JPEG.
        val liveCodecHex = when (event.liveCodec) {
            0 -> "0x00 JPEG"
            1 -> "0x01 H.264"
            null -> "缺省(按 JPEG)"
            else -> "0x${event.liveCodec!!.toString(16)} (未知，按 JPEG)"
        }
        // Any value other than 1 or 2, including 0, gets the push-link label.
        val otaXferHex = when (event.otaXfer) {
            1 -> "0x01 App下载+FTP"
            2 -> "0x02 杰理平台蓝牙OTA"
            else -> "0x00 推链接(设备自下载)"
        }
        // The decoded flags come from the event's isLive* properties; only the raw liveCap byte is
        // printed here.
        val liveCapHex = if (event.liveCap == null) {
            "缺省(直播录像:不支持, 伴音:无声, TCP信令:不支持)"
        } else {
            "0x${event.liveCap!!.toString(16)} (直播录像:${if (event.isLiveRecordingSupported) "支持" else "不支持"}, 伴音:${if (event.isLiveAudioSupported) "有声" else "无声"}, TCP信令:${if (event.isLiveTcpSignalSupported) "支持" else "不支持"})"
        }
        // Null is labelled as the TCP default, and unknown values print in hex with the TCP note.
        val liveTransHex = when (event.liveTrans) {
            0 -> "0x00 TCP"
            1 -> "0x01 UDP"
            null -> "缺省(按 TCP)"
            else -> "0x${event.liveTrans!!.toString(16)} (未知，按 TCP)"
        }
        // skinId is not nullable here. Negative values print with a sign, e.g. -1 gives "0x-1".
        val skinIdHex = when (event.skinId) {
            1 -> "0x01 (杰理专用皮)"
            0 -> "0x00 (默认皮)"
            else -> "0x${event.skinId.toString(16)} (未知预留)"
        }
        // Null falls back to the V1 label, and unknown values print in hex.
        val liveProtoVerHex = when (event.liveProtoVer) {
            0 -> "0x00 V1 (5B头)"
            1 -> "0x01 V2 (统一6B头)"
            null -> "缺省(按 V1 5B头)"
            else -> "0x${event.liveProtoVer!!.toString(16)} (未知，按 V1)"
        }
        // The first line holds the version and the four percentages; each decoded field then gets
        // its own line.
        return buildString {
            append("通用设备参数: ")
            append("GP-Ver=${event.gpVer}, ")
            append("BrightnessPct=${event.brightnessPct}%, ")
            append("SaturationPct=${event.saturationPct}%, ")
            append("SharpnessPct=${event.sharpnessPct}%, ")
            append("ContrastPct=${event.contrastPct}%")
            append("\nLiveCodec: ${liveCodecHex}")
            append("\nOtaXfer: ${otaXferHex}")
            append("\nLiveCap: ${liveCapHex}")
            append("\nLiveTrans: ${liveTransHex}")
            append("\nLiveProtoVer: ${liveProtoVerHex}")
            append("\nSkinId: ${skinIdHex}")
        }
    }

    fun formatHomeFeaturesText(event: AIGlassesHomeFeaturesEvent, prefix: String): String {
        // An invalid payload returns early, showing only the hex version and the valid=false
        // marker, with no feature list.
        if (!event.valid) {
            return "$prefix: 非法 payload (HF-Ver=0x${event.hfVer.toString(16)}, valid=false)"
        }
        return formatHomeFeaturesData(event.hfVer, event.featureIds, prefix)
    }

    fun formatMediaCaptureStatusText(event: AIGlassesMediaCaptureStatusEvent): String {
        // An unknown phase code gives no enum and is printed as UNKNOWN with its hex value.
        val phase = AiGlassesMediaCapturePhase.fromCode(event.phase)
        val phaseText = phase?.name ?: "UNKNOWN(0x${Integer.toHexString(event.phase)})"
        // Masking with 0xFF lets a sign-extended byte such as -1 match the 0xFF idle case. Codes
        // not listed, e.g. 0x07, fall through to a hex print.
        val actionText = when (event.action and 0xFF) {
            0xFF -> "idle"
            0x02 -> "拍照"
            0x04 -> "录像"
            0x01 -> "AI识图"
            0x03 -> "录音"
            0x05 -> "拍图答题"
            0x06 -> "拍照翻译"
            else -> "0x${Integer.toHexString(event.action)}"
        }
        // The reason is added only when the masked phase equals the FAILED code, and the message
        // only when it is non-null.
        val reasonText = if ((event.phase and 0xFF) == AiGlassesMediaCapturePhase.FAILED.code) {
            ", Reason=${MediaCaptureReasonStrings.resolveReasonLabelForDebug(event.reason)}${event.message?.let { ", Msg=$it" } ?: ""}"
        } else {
            ""
        }
        // Example: phase RUNNING, action 0x02, elapsed 12, valid true gives "GET 0x21:
        // Phase=RUNNING, Action=拍照, Elapsed=12s, valid=true".
        return "GET 0x21: Phase=$phaseText, Action=$actionText, Elapsed=${event.elapsedSeconds}s, valid=${event.valid}$reasonText"
    }

    fun formatProductInfoText(event: ProductInfoEvent, prefix: String): String {
        // productInfo is shown as customerCode and productType as customerModel. Each is trimmed,
        // and empty becomes a placeholder.
        val customerCode = event.productInfo?.trim().orEmpty().ifEmpty { "(空)" }
        val customerModel = event.productType?.trim().orEmpty().ifEmpty { "(空)" }
        return "$prefix:\n客户代码 (customerCode): $customerCode\n产品型号 (customerModel): $customerModel"
    }

    fun formatTouchMappingText(event: AIGlassesTouchMappingEvent, prefix: String): String {
        // Public so that code outside this class can reuse the same text as onTouchMapping.
        return TouchMappingLabels.formatDebugText(event, prefix)
    }

    fun getAllDeviceSettings(callback: ((Boolean, String?) -> Unit)?) {
        // The companion handler posts the outcome and then forwards (success, message) to the
        // optional callback.
        aiGlassesService.getAllDeviceSettings { success, message ->
            onGetAllDeviceSettingsResult(this, callback, success, message)
        }
    }

    /** 加载设备录音列表 */
    fun loadAudioRecords() {
        // Lists on IO and switches to Main before setting audioRecords, because .value is used.
        viewModelScope.launch(Dispatchers.IO) {
            val records = DeviceVoiceRecordManager.listRecords()
            withContext(Dispatchers.Main) {
                audioRecords.value = records
            }
        }
    }


    /**
     * 读取本地缓存的设备能力配置
     */
    fun loadLocalDeviceConfigCache() {
        // There are three outcomes: no MAC, no stored snapshot, or a snapshot. Each one posts to
        // deviceConfigResult, so the screen always gets a text.
        launchIO {
            val deviceMac = getCurrentDeviceMac()
            if (deviceMac.isNullOrBlank()) {
                deviceConfigResult.postValue("未绑定或未连接设备，无法读取本地缓存")
                return@launchIO
            }
            val config = AiGlassesDeviceConfigRepository.getInstance().getDeviceConfig(deviceMac)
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
            // Posting the cached snapshot makes the later capability guards follow it until a live
            // config replaces it.
            lastDeviceConfigEvent.postValue(event)
            val text = formatDeviceConfigText(event, "本地磁盘缓存 (MAC: $deviceMac)")
            deviceConfigResult.postValue(text)
        }
    }

    /**
     * 读取本地缓存的动态首页功能ID
     */
    fun loadLocalHomeFeaturesCache() {
        // Returns early when no MAC is known, and also when the stored support flag is false,
        // without reading IDs.
        launchIO {
            val deviceMac = getCurrentDeviceMac()
            if (deviceMac.isNullOrBlank()) {
                homeFeaturesResult.postValue("未连接设备，无法读取本地缓存")
                return@launchIO
            }
            val supported = PreferenceHelper.getDeviceHomeFeaturesSupported(deviceMac)
            if (!supported) {
                homeFeaturesResult.postValue("本地缓存: 设备未支持动态首页功能 (homeFeaturesSupported=false)")
                return@launchIO
            }
            val ids = PreferenceHelper.getDeviceHomeFeatureIds(deviceMac)
            val hfVer = PreferenceHelper.getDeviceHomeFeaturesHfVer(deviceMac)
            // A null list and an empty list both give the same "no saved record" text.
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
        // A blank MAC is rejected before buildLocalCacheStatusText is called, so that function
        // always gets a non-blank address.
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
        // Reads the stored flag synchronously and sets it with .value, so call it on the main
        // thread.
        opusEarTestEnabled.value = OpusEarTestDebugPrefs.isSpEnabled(context)
    }

    fun loadRecordDeviceAudioState(context: Context) {
        // Same as loadOpusEarTestState, but for the device-audio recording flag.
        recordDeviceAudioEnabled.value = DeviceVoiceRecordDebugPrefs.isRecordEnabled(context)
    }

    /**
     * 处理设备能力事件：
     * - 更新 [CurrentDevicePreferenceHelper.setVoiceLinkPrioritySettingVisible]
     * - 更新 [lastDeviceConfigEvent]
     */
    fun onDeviceConfigEventReceived(event: AIGlassesDeviceConfigEvent) {
        // The preference is written before the snapshot is posted, so readers of the preference
        // see the flag right away.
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
        // The !! throws if SendData cannot build the command. Reply and failure go to the
        // companion handlers with this view model.
        val command = SendData.getQueryAiGlassesLanguage()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesLanguageEvent::class.java,
            operationDescription = "查询当前语言",
            onSuccess = { event -> onLanguageEvent(this, event) },
            onFailure = { onLanguageTimeout(this) }
        )
    }

    // ==================== AI语音开关查询 ====================

    /**
     * 查询 AI 语音开关，返回 AIGlassesAiVoiceSwitchEvent
     */
    fun queryAiVoiceSwitch() {
        // Waits up to 5000 ms before the timeout handler writes aiVoiceSwitchResult.
        val command = SendData.getQueryAiGlassesAiVoiceSwitch()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesAiVoiceSwitchEvent::class.java,
            timeoutMs = 5000L,
            operationDescription = "查询AI语音开关",
            onSuccess = { event -> handleAiVoiceSwitchResult(event) },
            onFailure = { handleAiVoiceSwitchTimeout() }
        )
    }

    /**
     * 查询AI语音开关状态（唤醒说话状态用）
     */
    fun queryAiVoiceWakeupStatus(callback: (Boolean) -> Unit) {
        // The callback always runs once. It gets the device flag on success and false on timeout
        // or error, so "off" and "failed" look the same to the caller; only the text tells them
        // apart.
        val command = SendData.getQueryAiGlassesAiVoiceSwitch()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesAiVoiceSwitchEvent::class.java,
            operationDescription = "查询AI语音开关状态",
            onSuccess = { event -> handleAiVoiceWakeupStatusResult(event, callback) },
            onFailure = { handleAiVoiceWakeupStatusTimeout(callback) },
            onError = { errorMsg -> handleAiVoiceWakeupStatusError(errorMsg, callback) }
        )
    }

    // ==================== AI音量查询 ====================

    /**
     * 查询 AI 音量，返回 AIGlassesAiVolumeEvent
     */
    fun queryAiVolume() {
        // Reply and timeout both go through companion extensions that write aiVolumeResult with
        // .value.
        val command = SendData.getQueryAiGlassesAiVolume()!!
        writeDataWithEvent(
            data = command,
            eventClass = AIGlassesAiVolumeEvent::class.java,
            operationDescription = "查询AI音量",
            onSuccess = { event -> handleAiVolumeResult(event) },
            onFailure = { handleAiVolumeTimeout() }
        )
    }

    /** 查询眼镜录音个数 */
    fun queryAudioCount() {
        // The result goes to audioCountResult through handleAudioCountResult or its timeout.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesAudioCount()!!,
            eventType = AIGlassesAudioCountEvent::class.java,
            description = "查询录音个数",
            onSuccess = { event -> handleAudioCountResult(event) },
            onFailure = { handleAudioCountTimeout() }
        )
    }

    /** 查询BR设备连接状态 */
    fun queryBRConnectionStatus() {
        // isConnected is nullable. handleBrConnectionStatusResult treats a null value, or
        // success=false, as a failure.
        aiGlassesService.getBRConnectionStatus { success, isConnected, error ->
            handleBrConnectionStatusResult(success, isConnected, error)
        }
    }

    /** 查询批量导出设置 */
    fun queryBatchExport() {
        // Writes queryBatchExportResult, not batchExportResult, through the companion handler.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesBatchExport()!!,
            eventType = AIGlassesBatchExportEvent::class.java,
            description = "查询批量导出信息",
            onSuccess = { event -> handleBatchExportResult(event) },
            onFailure = { handleBatchExportTimeout() }
        )
    }

    /** 查询设备配置信息 */
    fun queryDeviceConfigInfo() {
        // A null event from the service shows the timeout text. A non-null one also updates the
        // preference and lastDeviceConfigEvent.
        aiGlassesService.queryDeviceConfigInfo { event ->
            handleDeviceConfigInfoResult(event)
        }
    }

    /** 查询设备版本信息 */
    fun queryDeviceVersion(callback: ((Boolean, String?) -> Unit)?) {
        // An empty or null version string counts as failure, both in the text and in the callback.
        aiGlassesService.readSoftwareVersion { data ->
            handleDeviceVersionResult(data, callback)
        }
    }

    /**
     * 查询设备文件列表（0x10 LIST 指令）
     *
     * @param filter 筛选类型
     */
    fun queryFtpFileList(filter: ListFileTypeFilter) {
        // Uses the shared protocol object held by AiVoiceManager, so registering here replaces the
        // list callback set by any earlier call on that object.
        val protocol = AiVoiceManager.protocol
        // Posted first, so the screen shows a pending state until the list or error arrives.
        ftpDiagnosticResult.postValue("⏳ 正在下发 LIST (0x10) 指令查询文件列表...")

        // Registered before list() is called, so a fast reply finds the callback in place.
        protocol.setListResponseCallback(object : ListResponseCallback {
            override fun onListResponse(entries: List<FileEntry>) {
                val report = FtpProtocolDiagnosticHelper
                    .generateFileListDiagnosticReport(entries)
                ftpDiagnosticResult.postValue(report)
            }

            override fun onListError(errorCode: Byte) {
                // The error byte is masked to 0..255 before %02X, e.g. -1 prints as "FF".
                ftpDiagnosticResult.postValue(
                    "❌ 设备返回 LIST 错误: errorCode=0x${"%02X".format(errorCode.toInt() and 0xFF)}" +
                    " (status != 0 或指令超时)"
                )
            }
        })

        // Sends the LIST request; its outcome arrives only through the callback above.
        protocol.list(filter)
    }

    /** 查询通用设备参数 */
    fun queryGeneralDeviceParams() {
        // The companion handler separates three cases: valid, invalid payload, and null.
        aiGlassesService.queryGeneralDeviceParams { event ->
            handleGeneralDeviceParamsResult(event)
        }
    }

    /** 查询首页功能自定义（位9：主页功能能力） */
    fun queryHomeFeatures() {
        // Sends nothing unless the snapshot says bit 9 is set. A null snapshot counts as
        // unsupported.
        val configEvent = lastDeviceConfigEvent.value
        if (configEvent?.homeFeaturesSupported == true) {
            aiGlassesService.queryHomeFeatures { event ->
                handleHomeFeaturesResult(event)
            }
        } else {
            homeFeaturesResult.postValue("设备未声明首页功能能力（位9=0），已拦截查询")
        }
    }

    /** 查询LAN连接状态 */
    fun queryLanStatus() {
        // Reply and timeout both write lanStatusResult with .value.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesLanStatus()!!,
            eventType = AIGlassesLanStatusEvent::class.java,
            description = "查询局域网状态",
            onSuccess = { event -> handleLanStatusResult(event) },
            onFailure = { handleLanStatusTimeout() }
        )
    }

    /** 查询LAN WiFi信息 */
    fun queryLanWifiInfo() {
        // The LAN info reply is shown as "ssid / password".
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesLanWifiInfo()!!,
            eventType = AIGlassesLanInfoEvent::class.java,
            description = "查询局域网wifi信息",
            onSuccess = { event -> handleLanWifiInfoResult(event) },
            onFailure = { handleLanWifiInfoTimeout() }
        )
    }

    /** 查询多媒体采集状态（位6） */
    fun queryMediaCaptureStatus() {
        // Requires mediaCaptureSupported in the snapshot. The status itself arrives separately;
        // this call only reports whether the query was sent.
        val configEvent = lastDeviceConfigEvent.value
        if (configEvent?.mediaCaptureSupported == true) {
            aiGlassesService.queryMediaCaptureStatus { success, data ->
                handleMediaCaptureStatusResult(success, data)
            }
        } else {
            mediaCaptureResult.postValue("设备未声明多媒体采集能力（位6=0），已拦截查询")
        }
    }

    /** 查询照片后置处理能力 */
    fun queryPhotoPostProcessingCapability() {
        // A null event means a timeout or failure text in photoPostProcessingResult.
        aiGlassesService.queryPhotoPostProcessingCapability { event ->
            handlePhotoPostProcessingCapabilityResult(event)
        }
    }

    /** 查询录像参数范围能力 */
    fun queryRecordingParamsCapability() {
        // The this@ label names the outer view model explicitly for the handlers inside the
        // lambdas.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesRecordingParamsCapability()!!,
            eventType = AIGlassesRecordingParamsCapabilityEvent::class.java,
            description = "查询录像参数能力",
            onSuccess = { event -> onRecordingParamsCapability(this@DebugAiGlassesViewModel, event) },
            onFailure = { onRecordingParamsCapabilityTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询透传结果 */
    fun queryPassthroughResultDebug() {
        // The event is nullable. Its status is printed in hex, and its message, when missing, is
        // shown as a dash.
        aiGlassesService.queryPassthroughResult { event ->
            handlePassthroughResultDebug(event)
        }
    }

    /** 查询照片张数 */
    fun queryPhotoCount() {
        // Reply and timeout go to photoCountResult through the companion extensions.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesPhotoCount()!!,
            eventType = AIGlassesPhotoCountEvent::class.java,
            description = "查询照片张数",
            onSuccess = { event -> handlePhotoCountResult(event) },
            onFailure = { handlePhotoCountTimeout() }
        )
    }

    /** 查询设备产品信息 */
    fun queryProductInfo() {
        // A non-null reply is posted and also logged and forwarded in a separate IO launch.
        aiGlassesService.queryProductInfo { event ->
            handleProductInfoResult(event)
        }
    }

    /** 查询质量 */
    fun queryQuality() {
        // The reply is an Int? code that handleQualityResult maps to a label, or to the failure
        // text when null.
        aiGlassesService.queryQuality { quality ->
            handleQualityResult(quality)
        }
    }

    /** 查询摘下休眠开关 */
    fun queryRemoveSleepSwitch() {
        // The remove-sleep switch query. Its result shares lightLeakageSwitchResult with
        // setLightLeakageSwitch.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesRemoveSleepSwitch()!!,
            eventType = AIGlassesRemoveSleepEvent::class.java,
            description = "查询摘下休眠开关",
            onSuccess = { event -> onRemoveSleepSwitch(this@DebugAiGlassesViewModel, event) },
            onFailure = { onRemoveSleepSwitchTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询分辨率 */
    fun queryResolution() {
        // No timeout is given here. A null Pair from the service means the timeout-or-failure
        // text.
        aiGlassesService.queryResolution { resolution ->
            onResolution(this@DebugAiGlassesViewModel, resolution)
        }
    }

    /** 查询扫描的WiFi热点 */
    fun queryScannedWifiHotspots() {
        // Uses a 10000 ms timeout, longer than most queries here, before the failure text is
        // written.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesScannedWifiHotspots()!!,
            eventType = AIGlassesScannedWifiHotspotsEvent::class.java,
            timeoutMs = 10000L,
            description = "查询设备端扫描到的WiFi热点",
            onSuccess = { event -> onScannedWifiHotspots(this@DebugAiGlassesViewModel, event) },
            onFailure = { onScannedWifiHotspotsTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询眼镜存储空间 */
    fun queryStorageSpace() {
        // Both outcomes write storageSpaceResult with .value.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesStorageSpace()!!,
            eventType = AIGlassesStorageSpaceEvent::class.java,
            description = "查询眼镜剩余空间",
            onSuccess = { event -> onStorageSpace(this@DebugAiGlassesViewModel, event) },
            onFailure = { onStorageSpaceTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询触控映射配置（位8） */
    fun queryTouchMapping() {
        // Guarded by bit 8 in the snapshot. When it is not set, the interception text is posted
        // and nothing is sent.
        val configEvent = lastDeviceConfigEvent.value
        if (configEvent?.touchMappingSupported == true) {
            aiGlassesService.queryTouchMapping { event ->
                onTouchMapping(this@DebugAiGlassesViewModel, event)
            }
        } else {
            touchMappingResult.postValue("设备未声明触控映射能力（位8=0），已拦截查询")
        }
    }

    /** 查询录像个数 */
    fun queryVideoCount() {
        // Reply and timeout go to videoCountResult.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVideoCount()!!,
            eventType = AIGlassesVideoCountEvent::class.java,
            description = "查询录像个数",
            onSuccess = { event -> onVideoCount(this@DebugAiGlassesViewModel, event) },
            onFailure = { onVideoCountTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询视频录制时长 */
    fun queryVideoRecordingDuration() {
        // Waits up to 5000 ms for the duration event.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVideoRecordingDuration()!!,
            eventType = AIGlassesVideoDurationEvent::class.java,
            timeoutMs = 5000L,
            description = "查询视频录制时长",
            onSuccess = { event -> onVideoRecordingDuration(this@DebugAiGlassesViewModel, event) },
            onFailure = { onVideoRecordingDurationTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询当前声音链路通道优先级 */
    fun queryVoiceLinkPriority() {
        // The service hands back a nullable event; null gives the timeout-or-failure text.
        aiGlassesService.queryVoiceLinkPriority { event ->
            onVoiceLinkPriority(this@DebugAiGlassesViewModel, event)
        }
    }

    fun queryVoiceTone() {
        // Reply and timeout go to voiceToneResult through the private handlers.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVoiceTone()!!,
            eventType = AIGlassesVoiceToneEvent::class.java,
            description = "查询语音音色",
            onSuccess = { event -> onVoiceTone(this@DebugAiGlassesViewModel, event) },
            onFailure = { onVoiceToneTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    //控制方式查询
    fun queryVolumeControlMode() {
        // Both outcomes write volumeControlResult, which setVolumeControlMode also uses.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVolumeControlMode()!!,
            eventType = AIGlassesControlMethodEvent::class.java,
            description = "查询音量控制方式",
            onSuccess = { event -> onVolumeControlMode(this@DebugAiGlassesViewModel, event) },
            onFailure = { onVolumeControlModeTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询OTA升级状态 */
    fun queryOtaStatus(callback: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)?) {
        // The callback is forwarded and always called, with null on timeout or failure.
        aiGlassesService.queryOtaStatus { status ->
            handleOtaStatusResult(status, callback)
        }
    }

    /** 查询其他音量 */
    fun queryOtherVolume() {
        // Companion handlers write otherVolumeResult with .value.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesOtherVolume()!!,
            eventType = AIGlassesOtherVolumeEvent::class.java,
            description = "查询其他音量",
            onSuccess = { event -> handleOtherVolumeResult(event) },
            onFailure = { handleOtherVolumeTimeout() }
        )
    }

    /** 查询广域网连接状态 */
    fun queryWanConnectionStatus() {
        // Reads the connection state via isConnected and writes wanConnectionStatusResult.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesWanConnectionStatus()!!,
            eventType = AIGlassesWanStatusEvent::class.java,
            description = "查询广域网连接状态",
            onSuccess = { event -> onWanConnectionStatus(this@DebugAiGlassesViewModel, event) },
            onFailure = { onWanConnectionStatusTimeout(this@DebugAiGlassesViewModel) }
        )
    }

    fun queryWanList() {
        // The command is passed without !! here; the reply is listed by onWanList.
        writeDataWithEvent(
            SendData.getQueryAiGlassesWanList(),
            AIGlassesWanListEvent::class.java,
            description = "查询广域网列表",
            onSuccess = { event -> onWanList(this, event) },
            onFailure = { onWanListTimeout(this) }
        )
    }

    fun queryWanSwitchStatus() {
        // The result lands in wanStatusResult, not wanSwitchResult.
        writeDataWithEvent(
            SendData.getQueryAiGlassesWanSwitchStatus(),
            AIGlassesWanSwitchStatusEvent::class.java,
            description = "查询广域网开关状态",
            onSuccess = { event -> onWanSwitchStatus(this, event) },
            onFailure = { onWanSwitchStatusTimeout(this) }
        )
    }

    fun queryWanWifiInfo() {
        // Waits up to 5000 ms for the connected-network info.
        writeDataWithEvent(
            SendData.getQueryAiGlassesConnectedWanWifiInfo(),
            AIGlassesWanWifiInfoEvent::class.java,
            timeoutMs = 5000L,
            description = "查询广域网已连接的WiFi信息",
            onSuccess = { event -> onWanWifiInfo(this, event) },
            onFailure = { onWanWifiInfoTimeout(this) }
        )
    }

    fun queryWifiSwitchControl() {
        // Shares wifiSwitchResult with the setWifiSwitch handlers.
        writeDataWithEvent(
            SendData.getQueryAiGlassesWifiSwitchControl(),
            AIGlassesWifiSwitchEvent::class.java,
            description = "查询WiFi开关控制",
            onSuccess = { event -> onWifiSwitchControl(this, event) },
            onFailure = { onWifiSwitchControlTimeout(this) }
        )
    }

    /**
     * 同步功能数据读取方法，读取第一个已连接设备
     */
    fun readDataFunctionFromDeviceSync(callback: ((Boolean, String) -> Unit)?) {
        // Checks the connected list on the calling thread. With none connected, it reports failure
        // at once and returns without launching.
        val connectedMacs = BleDeviceManager.getConnectedDeviceAddresses()
        if (connectedMacs.isEmpty()) {
            functionDataResult.postValue("没有已连接的设备")
            callback?.invoke(false, "没有已连接的设备")
            return
        }

        // With several connected devices, only the first address in the returned list is read.
        val mac = connectedMacs.first()

        launchIO {
            // A new reader is created for each call. A null result is treated as a timeout or no
            // data.
            val reader = com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.data.ReadDeviceFunctionData()
            val result = reader.readFunctionFromDeviceSync(mac)
            if (result != null) {
                val summary = "成功读取到功能数据"
                functionDataResult.postValue(summary)
                // The callback runs inside the launchIO block, after the postValue.
                callback?.invoke(true, summary)
            } else {
                val summary = "读取失败（超时或无数据）"
                functionDataResult.postValue(summary)
                callback?.invoke(false, summary)
            }
        }
    }

    fun sendMediaCaptureAction(action: AiGlassesMediaCaptureAction) {
        // Like the other capability guards, it refuses to send when no snapshot exists or bit 6 is
        // false.
        val config = lastDeviceConfigEvent.value
        if (config == null || !config.mediaCaptureSupported) {
            mediaCaptureResult.postValue("设备未声明多媒体采集能力（位6=0），已拦截发令")
            return
        }
        // The enum's code is what goes on the wire; the reply is turned into text by
        // onMediaCaptureActionSent.
        aiGlassesService.setMediaCaptureAction(action.code) { success, message ->
            onMediaCaptureActionSent(this, action, success, message)
        }
    }

    fun setQuality(quality: Byte) {
        // The byte is masked before matching. The fallback label prints the signed byte, e.g.
        // (-1).toByte() masks to 255 and shows as "未知(-1)".
        val levelStr = when (quality.toInt().and(0xFF)) {
            0 -> "高画质"
            1 -> "中画质"
            2 -> "低画质"
            else -> "未知($quality)"
        }
        // The label is built before sending, so the success text shows it rather than the raw
        // byte.
        aiGlassesService.setQuality(quality) { success, message ->
            onQualitySet(this, levelStr, success, message)
        }
    }

    fun setLivePref(liveCodec: Byte, liveTrans: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // The labels look only for 0x01. Any other byte, e.g. 0x02, is labelled as JPEG or TCP,
        // while the raw byte is still sent unchanged.
        val codecStr = if (liveCodec.toInt().and(0xFF) == 0x01) "H.264 (0x01)" else "JPEG (0x00)"
        val transStr = if (liveTrans.toInt().and(0xFF) == 0x01) "UDP (0x01)" else "TCP (0x00)"
        aiGlassesService.setLivePref(liveCodec, liveTrans) { success, message ->
            onLivePrefSet(codecStr, transStr, this, callback, success, message)
        }
    }

    fun setResolution(width: Int, height: Int) {
        // The requested size is captured by the lambda, so the success text echoes it.
        aiGlassesService.setResolution(width, height) { success, message ->
            onResolutionSet(this, width, height, success, message)
        }
    }

    /**
     * 发送 OTA 升级通知，设备上报的升级状态交给回调。
     */
    fun sendOtaUpgradeNotify(
        downloadUrl: String,
        callback: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)? = null
    ) {
        // Each status the service reports is turned into text by onOtaUpgradeNotifyStatus, which
        // then forwards it to the optional callback.
        aiGlassesService.sendOtaUpgradeNotify(downloadUrl) { status ->
            onOtaUpgradeNotifyStatus(this, callback, status)
        }
    }

    /**
     * 多模态透传 UTF-8 应用级样例：
     * callbackEvent=1，contentIdentifier="visual_qa"
     */
    fun sendPassthroughVisualQaSample() {
        // Sends the fixed sample with callback event 1 and identifier "visual_qa". The outcome
        // goes to passthroughDebugResult.
        aiGlassesService.sendMultimodalPassthroughUtf8(1, "visual_qa") { success, message ->
            onPassthroughVisualQaSample(this, success, message)
        }
    }

    fun setOpusEarTestState(context: Context, enabled: Boolean) {
        // The LiveData is updated before AiVoiceManager is told, so the switch reflects the new
        // state at once.
        opusEarTestEnabled.value = enabled
        com.fenrozo.smartwatch.app.service.AiVoiceManager.setOpusEarTestEnabled(context, enabled)
    }

    fun setRecordDeviceAudioState(context: Context, enabled: Boolean) {
        // Same order as the Opus switch: UI state first, then AiVoiceManager.
        recordDeviceAudioEnabled.value = enabled
        com.fenrozo.smartwatch.app.service.AiVoiceManager.setRecordDeviceAudioEnabled(context, enabled)
    }

    fun setVoiceLinkPriority(preferBluetooth: Boolean) {
        // The requested preference is captured for the success text in onVoiceLinkPrioritySet.
        aiGlassesService.setVoiceLinkPriority(preferBluetooth) { success, message ->
            onVoiceLinkPrioritySet(preferBluetooth, success, message)
        }
    }

    /**
     * 强制切换设备进入前台或后台激活模式
     */
    fun setAiGlassesAppActive(
        active: Boolean,
        reason: Byte,
        callback: ((Boolean, String?) -> Unit)? = null
    ) {
        // active and reason are captured so the result text can show both.
        aiGlassesService.setAiGlassesAppActive(active, reason) { success, message ->
            onAiGlassesAppActiveSet(active, reason, this, callback, success, message)
        }
    }

    /**
     * 蓝牙用户基础信息校准/绑定指令
     * @param userId 64 位用户唯一标识
     */
    fun setUserLoginInfo(userId: Long, callback: ((Boolean, String?) -> Unit)? = null) {
        // The command is passed without a null check. The userId is captured for the success text.
        val cmd = com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData.getAiGlassesUserLoginInfo(userId)
        writeData(
            data = cmd,
            description = "设置用户登录信息",
            callback = { isSucc, info ->
                onUserLoginInfoSet(this, userId, callback, isSucc, info)
            }
        )
    }

    fun setVideoRecordingDuration(duration: Short) {
        // The duration is a Short. The outcome text goes to videoDurationResult through
        // onVideoRecordingDurationSet.
        writeData(
            data = SendData.getAiGlassesVideoRecordingDurationSetting(duration),
            description = "设置视频录制时长",
            callback = { isSucc, info -> onVideoRecordingDurationSet(this, isSucc, info) }
        )
    }

    fun setAiVoiceSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)? = null) {
        // The requested enable flag is captured and returned through the callback as the switch
        // state.
        writeData(
            data = SendData.getAiGlassesAiVoiceSwitchSetting(enable),
            description = "设置AI语音开关",
            callback = { isSucc, message ->
                onAiVoiceSwitchSet(this, callback, enable, isSucc, message)
            }
        )
    }

    fun setLightLeakageSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)? = null) {
        // Sends the remove-sleep switch command. The result text says wear detection and goes to
        // lightLeakageSwitchResult.
        writeData(
            data = SendData.getAiGlassesRemoveSleepSwitch(enable),
            description = "设置佩戴检测/休眠开关",
            callback = { isSucc, message ->
                onLightLeakageSwitchSet(this, callback, enable, isSucc, message)
            }
        )
    }

    fun setAiVolume(volume: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // The raw volume byte goes straight into the command, with no range check here.
        val cmd = SendData.getAiGlassesAiVolumeSetting(volume)
        writeData(
            data = cmd,
            description = "设置AI音量",
            callback = { isSucc, info ->
                onAiVolumeSet(this, callback, isSucc, info)
            }
        )
    }

    fun setOtherVolume(volume: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // Same as setAiVolume, but for the other-volume command and field.
        val cmd = SendData.getAiGlassesOtherVolumeSetting(volume)
        writeData(
            data = cmd,
            description = "设置其他音量",
            callback = { isSucc, info ->
                onOtherVolumeSet(this, callback, isSucc, info)
            }
        )
    }
    fun setSimultaneousTranslationHandsFreeMock(handsFree: Boolean) {
        // Writes the preference first, then builds a copy of the snapshot with only the hands-free
        // flag changed. With no snapshot it falls back to defaults.
        CurrentDevicePreferenceHelper.setSimultaneousTranslationHandsFree(handsFree)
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
        // Posted rather than set. A guard that reads .value before the main thread applies this
        // still sees the old snapshot.
        lastDeviceConfigEvent.postValue(mockEvent)

        val handsFreeText = if (handsFree) "免长按说话" else "需按住说话"
        // Uses the local mockEvent for the text instead of re-reading lastDeviceConfigEvent, which
        // may not have been updated yet.
        deviceConfigResult.value = "本地Mock修改同声翻译模式为: $handsFreeText\n" + formatDeviceConfigText(mockEvent, "当前设备配置信息")
    }

    fun setVoiceActionSupportedMock(supported: Boolean) {
        // Same copy-one-flag pattern. In the fallback, every visibility flag is true and only
        // voiceActionSupported takes the argument.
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

        // The label follows the inverted convention shown in formatDeviceConfigText: supported is
        // labelled as bit 17 = 0.
        val supportedText = if (supported) "支持 (位17=0，默认/老固件)" else "不支持 (位17=1，新平台裁剪)"
        deviceConfigResult.value = "本地Mock修改语音动作指令联动能力为: $supportedText\n" + formatDeviceConfigText(mockEvent, "当前设备配置信息")
    }

    fun setVideoDurationSettingVisibleMock(visible: Boolean) {
        // The copy changes only videoDurationSettingVisible; the fallback uses the same defaults
        // as the other Mock setters.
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

        // Visible is labelled as bit 18 = 0, matching the device-config text.
        val visibilityText = if (visible) "展示 (位18=0)" else "隐藏 (位18=1)"
        deviceConfigResult.value = "本地Mock修改录像时长入口显隐为: $visibilityText\n" + formatDeviceConfigText(mockEvent, "当前设备配置信息")
    }


    fun setVoiceTone(voiceTone: String, callback: ((Boolean, String?) -> Unit)?) {
        // The !! throws if the tone string cannot be turned into a command.
        val cmd = SendData.getAiGlassesVoiceToneSetting(voiceTone)!!
        writeData(data = cmd, description = "设置语音音色") { success, error -> onVoiceToneSet(this, callback, success, error) }
    }

    fun setVoiceTonePureLocalMock(pureLocal: Boolean) {
        // Builds the copy with positional arguments. pureLocal is the twelfth, matching the
        // voiceTonePureLocal position used by the named calls above.
        CurrentDevicePreferenceHelper.setVoiceTonePureLocal(pureLocal)
        val baseConfig = lastDeviceConfigEvent.value
        val updatedConfig = if (baseConfig != null) {
            AIGlassesDeviceConfigEvent(
                baseConfig.longPress3SUIVisible,
                baseConfig.useBluetoothForTransfer,
                baseConfig.voiceLinkPrioritySettingVisible,
                baseConfig.photoPostProcessingCapabilitySupported,
                baseConfig.wearDetectionSupported,
                baseConfig.generalDeviceParamsSupported,
                baseConfig.mediaCaptureSupported,
                baseConfig.recordingParamsSupported,
                baseConfig.touchMappingSupported,
                baseConfig.homeFeaturesSupported,
                baseConfig.simultaneousTranslationHandsFree,
                pureLocal,
                baseConfig.glassesWifiSettingVisible,
                baseConfig.videoResolutionSettingVisible,
                baseConfig.videoQualitySettingVisible,
                baseConfig.voiceWakeSettingVisible,
                baseConfig.appActiveSupported,
                baseConfig.voiceActionSupported,
                baseConfig.videoDurationSettingVisible
            )
        } else {
            // With no snapshot, pureLocal sits in the twelfth position; the four visibility flags
            // and voiceActionSupported are true, and the rest are false.
            AIGlassesDeviceConfigEvent(
                false, false, false, false, false, false, false, false, false, false, false,
                pureLocal, true, true, true, true, false, true
            )
        }
        lastDeviceConfigEvent.postValue(updatedConfig)
        val modeStr = if (pureLocal) "纯本地托管 (位11=1，免ACK)" else "设备联动 (位11=0，需0x07 ACK)"
        deviceConfigResult.value = "本地Mock修改音色管理模式为: $modeStr\n" + formatDeviceConfigText(updatedConfig, "当前设备配置信息")
    }

    fun setVoiceWakeSettingVisibleMock(visible: Boolean) {
        // Positional copy where visible takes the sixteenth slot, voiceWakeSettingVisible; every
        // other field is carried over.
        CurrentDevicePreferenceHelper.setVoiceWakeSettingVisible(visible)
        val baseConfig = lastDeviceConfigEvent.value
        val updatedConfig = if (baseConfig != null) {
            AIGlassesDeviceConfigEvent(
                baseConfig.longPress3SUIVisible,
                baseConfig.useBluetoothForTransfer,
                baseConfig.voiceLinkPrioritySettingVisible,
                baseConfig.photoPostProcessingCapabilitySupported,
                baseConfig.wearDetectionSupported,
                baseConfig.generalDeviceParamsSupported,
                baseConfig.mediaCaptureSupported,
                baseConfig.recordingParamsSupported,
                baseConfig.touchMappingSupported,
                baseConfig.homeFeaturesSupported,
                baseConfig.simultaneousTranslationHandsFree,
                baseConfig.voiceTonePureLocal,
                baseConfig.glassesWifiSettingVisible,
                baseConfig.videoResolutionSettingVisible,
                baseConfig.videoQualitySettingVisible,
                visible,
                baseConfig.appActiveSupported,
                baseConfig.voiceActionSupported,
                baseConfig.videoDurationSettingVisible
            )
        } else {
            // Fallback with visible in the sixteenth position and defaults everywhere else.
            AIGlassesDeviceConfigEvent(
                false, false, false, false, false, false, false, false, false, false, false,
                false, true, true, true, visible, false, true
            )
        }
        lastDeviceConfigEvent.postValue(updatedConfig)
        val visibilityStr = if (visible) "展示 (位15=0)" else "隐藏 (位15=1)"
        deviceConfigResult.value = "本地Mock修改语音唤醒入口显隐为: $visibilityStr\n" + formatDeviceConfigText(updatedConfig, "当前设备配置信息")
    }

    fun setVolumeControlMode(mode: Byte) {
        // The mode byte is sent as given. The outcome goes to volumeControlResult.
        val cmd = SendData.getAiGlassesVolumeControlMode(mode)!!
        writeData(data = cmd, description = "设置音量控制模式") { success, error -> onVolumeControlModeSet(this, success, error) }
    }

    fun setWanSetting(ssid: String, pass: String) {
        // Waits up to 10000 ms for a status event. onWanSettingEvent maps its four connection
        // states to text.
        val cmd = SendData.getAiGlassesWanSetting(ssid, pass)!!
        writeDataWithEvent(
            cmd = cmd,
            eventClass = AIGlassesWanStatusEvent::class.java,
            timeoutMs = 10000L,
            onSuccess = { event -> onWanSettingEvent(event) },
            onTimeout = { onWanSettingTimeout() },
            onUnexpectedError = { error -> onWanSettingError(error) }
        )
    }

    fun setWanSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)?) {
        // Uses the same builder as setWifiSwitch but with 0x03 or 0x02, and waits for
        // AIGlassesWanSwitchStatusEvent instead.
        val cmd = SendData.getAiGlassesWifiSwitchControl(if (enable) 0x03.toByte() else 0x02.toByte())!!
        writeDataWithEvent(
            cmd = cmd,
            eventClass = AIGlassesWanSwitchStatusEvent::class.java,
            onSuccess = { event -> onWanSwitchEvent(event, callback) },
            onTimeout = { onWanSwitchTimeout(callback, enable) },
            onUnexpectedError = { error -> onWanSwitchError(callback, enable, error) }
        )
    }

    fun setWifiSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)?) {
        // Sends 0x01 or 0x00 and expects an AIGlassesLanStatusEvent back. Its isEnabled becomes
        // the reported state.
        val cmd = SendData.getAiGlassesWifiSwitchControl(if (enable) 0x01.toByte() else 0x00.toByte())!!
        writeDataWithEvent(
            cmd = cmd,
            eventClass = AIGlassesLanStatusEvent::class.java,
            onSuccess = { event -> onWifiSwitchSuccess(event, callback) },
            onTimeout = { onWifiSwitchTimeout(enable, callback) },
            onUnexpectedError = { error -> onWifiSwitchError(enable, error, callback) }
        )
    }

    fun startFormalOtaUpgradeByOtaXfer(
        downloadUrl: String,
        targetVersion: String,
        macAddress: String,
        deviceName: String,
        wifiViewModel: WiFiViewModel,
        onStatusUpdate: ((AIGlassesOtaStatusEvent.OtaStatus) -> Unit)?
    ) {
        // The stored mode is used only for the labels. The request below goes through
        // wifiViewModel.sendOTAUpgradeRequest whatever the mode.
        val otaXfer = PreferenceHelper.getDeviceOtaXfer(macAddress)
        val modeDesc = when (otaXfer) {
            1 -> "App下载+FTP"
            2 -> "杰理平台蓝牙OTA"
            else -> "推链接(设备自下载)"
        }
        // The mode is printed in lowercase hex, e.g. 2 prints as "0x2".
        otaStatusResult.postValue("正式升级: OtaXfer=0x${otaXfer.toString(16)} → $modeDesc\n开始升级…")
        wifiViewModel.sendOTAUpgradeRequest(targetVersion, downloadUrl, macAddress, deviceName) { status ->
            otaStatusResult.postValue("OTA升级模式: $modeDesc\n状态: ${status}")
            // Each status update is posted first and then passed to the optional callback.
            onStatusUpdate?.invoke(status)
        }
    }

    fun stopMediaCapture() {
        val config = lastDeviceConfigEvent.value
        // The same guard as sendMediaCaptureAction, with its own interception text.
        if (config != null && config.mediaCaptureSupported) {
            aiGlassesService.stopMediaCapture { success, error ->
                onMediaCaptureStopped(this, success, error)
            }
        } else {
            mediaCaptureResult.postValue("设备未声明多媒体采集能力（位6=0），已拦截停止")
        }
    }

    fun testFtpGetFile(fileName: String) {
        // Surrounding whitespace is removed before both the request and the local path, so " A.JPG
        // " asks for "A.JPG".
        val trimmedName = fileName.trim()
        if (trimmedName.isEmpty()) {
            ftpDiagnosticResult.postValue("⚠️ 请先输入要测试请求的文件名（例如 UPH_0.JPG）")
            return
        }

        // The same shared protocol object as queryFtpFileList; setting the GET callback replaces
        // any earlier one on it.
        val fileTransferProtocol: FileTransferProtocol = AiVoiceManager.protocol
        ftpDiagnosticResult.postValue("⏳ 正在下发 GET (0x30) 请求文件: \"$trimmedName\" ...\n（等待设备响应，超时时间 5 秒）")
        
        // Registered before get() is called, so an early response finds the callback in place.
        fileTransferProtocol.setGetResponseCallback(object : GetResponseCallback {
            override fun onGetAccepted(fileSize: Long, fileType: Byte) {
                // Masks the byte before formatting, e.g. -1 prints as "FF".
                val fileTypeHex = String.format("%02X", fileType.toInt() and 0xFF)
                ftpDiagnosticResult.postValue(
                    "✅ 设备已成功响应 GET_RESPONSE (0x31) 接受请求！\n" +
                    "• 文件名: \"$trimmedName\"\n" +
                    "• 文件大小: $fileSize 字节\n" +
                    "• 文件类型: 0x$fileTypeHex"
                )
            }

            override fun onGetRejected(errorCode: Byte) {
                val errCodeHex = String.format("%02X", errorCode.toInt() and 0xFF)
                ftpDiagnosticResult.postValue(
                    "❌ 设备拒绝 GET 请求 (GET_RESPONSE rejected)!\n" +
                    "• 文件名: \"$trimmedName\"\n" +
                    "• 设备拒绝码: 0x$errCodeHex (可能是文件不存在或路径不匹配)"
                )
            }
        })

        // The local target is the Download folder under /sdcard, named after the trimmed file
        // name.
        fileTransferProtocol.get(trimmedName, "/sdcard/Download/$trimmedName")
    }

    fun togglePlayAudioRecord(item: DeviceVoiceRecordItem) {
        // The list is refreshed right after toggling and again whenever the manager calls back, so
        // play state changes show up.
        DeviceVoiceRecordManager.togglePlay(item.file) {
            loadAudioRecords()
        }
        loadAudioRecords()
    }

    fun unbindCurrentDevice(callback: ((Boolean, String?) -> Unit)?) {
        // Only the synchronous part is inside the try: the MAC lookup and the call to the service.
        // Exceptions thrown later inside the service callback are outside it.
        launchIO {
            try {
                val mac = getCurrentDeviceMac()
                if (mac != null) {
                    aiGlassesService.unbindDevice(mac) { success, msg ->
                        if (success) {
                            callback?.invoke(true, "当前设备解绑成功")
                        } else {
                            // A null msg from the service becomes a generic unbind-failure text.
                            callback?.invoke(false, msg ?: "解绑失败")
                        }
                    }
                } else {
                    callback?.invoke(false, "没有当前设备")
                }
            } catch (e: Exception) {
                callback?.invoke(false, "解绑操作异常: ${e.message}")
            }
        }
    }
    /**
     * These handlers get the view model either as an argument or as an extension receiver. Being
     * in the companion, they hold no instance of their own.
     */
    companion object {

        /**
         * Uses .value, so the writeData callback that calls it must run on the main thread.
         */
        private fun onClearDataResult(vm: DebugAiGlassesViewModel, success: Boolean, error: String?) {
            if (success) {
                vm.dataCleanResult.value = "数据清除成功"
            } else {
                vm.dataCleanResult.value = "数据清除失败: $error"
            }
        }

        /**
         * IDs missing from the device list are dropped quietly, e.g. [1, 9] against a list holding
         * 1 and 2 deletes only 1. A repeated ID is looked up again and appears twice.
         */
        private fun handleWanWifiList(ids: List<Int>, vm: DebugAiGlassesViewModel, wanListEvent: AIGlassesWanListEvent) {
            val wifiItems = ids.mapNotNull { id ->
                wanListEvent.wifiList.find { it.id == id }
            }

            // Sends nothing if none of the requested IDs exist on the device.
            if (wifiItems.isEmpty()) {
                vm.deleteWanWifiResult.value = "未找到对应的WiFi信息，请检查WiFi ID是否正确"
                return
            }
            // toByte keeps the low 8 bits of each ID. The network name from the list goes with it,
            // because the delete command needs both.
            val deleteList: List<SendData.WifiItem?> = wifiItems.map { item ->
                SendData.WifiItem(item.id.toByte(), item.name)
            }
            val deleteWanWifiCmd = SendData.getAiGlassesDeleteWanWifi(deleteList)!!

            // This second round trip needs no timeoutMs argument; the outcome goes to the status
            // or timeout handler.
            vm.writeDataWithEvent(deleteWanWifiCmd, AIGlassesWanDeleteStatusEvent::class.java, onSuccess = { event ->
                onDeleteWanWifiStatus(vm, event)
            }, onTimeout = {
                onDeleteWanWifiTimeout(vm)
            })
        }

        private fun onDeleteWanWifiStatus(vm: DebugAiGlassesViewModel, deleteEvent: AIGlassesWanDeleteStatusEvent) {
            // On failure, each entry in failureList gets its own line with the ID and a reason.
            if (deleteEvent.isSuccess) {
                vm.deleteWanWifiResult.value = "删除广域网WiFi成功"
            } else {
                val errorMsg = deleteEvent.failureList.joinToString("\n") { failure -> formatDeleteFailure(failure) }
                vm.deleteWanWifiResult.value = "删除广域网WiFi失败:\n$errorMsg"
            }
        }

        private fun formatDeleteFailure(failure: AIGlassesWanDeleteFailureInfo): String {
            // Reason codes 0, 1 and 2 have labels; anything else prints its number.
            val reasonText = when (failure.failureReason) {
                0 -> "成功"
                1 -> "WiFi ID不存在"
                2 -> "删除失败"
                else -> "未知原因(${failure.failureReason})"
            }
            return "WiFi ID ${failure.wifiId}: $reasonText"
        }

        private fun onDeleteWanWifiTimeout(vm: DebugAiGlassesViewModel) {
            // Reached when the delete command itself gets no status event.
            vm.deleteWanWifiResult.value = "删除广域网WiFi超时"
        }

        private fun onWanWifiListTimeout(vm: DebugAiGlassesViewModel) {
            // The first step failed, so no delete command was sent.
            vm.deleteWanWifiResult.value = "查询WiFi列表超时，无法获取WiFi名称"
        }


        private fun onDisableFtpResult(vm: DebugAiGlassesViewModel, callback: ((Boolean, String?) -> Unit)?, success: Boolean, error: String?) {
            // The callback gets a null message on success and the displayed message on failure.
            if (success) {
                vm.ftpResult.postValue("FTP服务已禁用")
                callback?.invoke(true, null)
            } else {
                // A null error becomes the default disable-failure text, both in ftpResult and in
                // the callback.
                val msg = error ?: "禁用FTP服务失败"
                vm.ftpResult.postValue(msg)
                callback?.invoke(false, msg)
            }
        }

        private fun onEnableFtpResult(vm: DebugAiGlassesViewModel, callback: ((Boolean, String?) -> Unit)?, success: Boolean, ip: String?, error: String?) {
            // A null address still counts as success, just without the IP part in the text.
            if (success) {
                val resultText = if (ip != null) {
                    "FTP服务已启用，服务器IP: $ip"
                } else {
                    "FTP服务已启用"
                }
                vm.ftpResult.postValue(resultText)
                callback?.invoke(true, null)
            } else {
                val msg = error ?: "启用FTP服务失败"
                vm.ftpResult.postValue(msg)
                callback?.invoke(false, msg)
            }
        }

        private fun onFactoryResetResult(vm: DebugAiGlassesViewModel, success: Boolean, error: String?) {
            // Written with .value; the writeData callback must therefore be on the main thread.
            if (success) {
                vm.resetFactoryDataResult.value = "设备已恢复出厂设置"
            } else {
                vm.resetFactoryDataResult.value = "恢复出厂设置失败: $error"
            }
        }

        private fun formatHexItem(item: Int): String {
            // Uppercasing with Locale.ROOT keeps the hex letters the same on every device locale.
            val hexString = item.toString(16).uppercase(Locale.ROOT)
            return "0x$hexString"
        }

        private fun onGetAllDeviceSettingsResult(vm: DebugAiGlassesViewModel, callback: ((Boolean, String?) -> Unit)?, success: Boolean, error: String?) {
            // The callback gets a null message on success and the shown message on failure.
            if (success) {
                vm.getAllDeviceSettingsResult.postValue("获取全部设备设置成功")
                callback?.invoke(true, null)
            } else {
                val msg = error ?: "获取全部设备设置失败"
                vm.getAllDeviceSettingsResult.postValue(msg)
                callback?.invoke(false, msg)
            }
        }

        private fun onLanguageEvent(vm: DebugAiGlassesViewModel, languageEvent: AIGlassesLanguageEvent) {
            // The code is trimmed, and blank codes show an empty marker instead of nothing.
            val language = languageEvent.languageCode.trim()
            if (language.isNotEmpty()) {
                vm.aiGlassesLanguageResult.value = "AI眼镜语言: $language"
            } else {
                vm.aiGlassesLanguageResult.value = "AI眼镜语言: (空)"
            }
        }

        private fun onLanguageTimeout(vm: DebugAiGlassesViewModel) {
            // Written with .value, like the success path.
            vm.aiGlassesLanguageResult.value = "查询AI眼镜语言超时"
        }
        private fun DebugAiGlassesViewModel.handleLanStatusResult(event: AIGlassesLanStatusEvent) {
            // Extension functions declared in the companion, so instance methods can call them
            // with the current view model as the implicit receiver.
            lanStatusResult.value = "局域网状态: ${if (event.isEnabled) "已开启" else "未开启"}"
        }

        private fun DebugAiGlassesViewModel.handleLanStatusTimeout() {
            lanStatusResult.value = "查询局域网状态超时"
        }

        private fun DebugAiGlassesViewModel.handleLanWifiInfoResult(event: AIGlassesLanInfoEvent) {
            // Shows SSID and password as sent, separated by a slash.
            lanInfoResult.value = "局域网WIFI: ${event.ssid} / ${event.password}"
        }

        private fun DebugAiGlassesViewModel.handleLanWifiInfoTimeout() {
            lanInfoResult.value = "查询局域网WIFI信息超时"
        }

        private fun DebugAiGlassesViewModel.handlePhotoCountResult(event: AIGlassesPhotoCountEvent) {
            // Shows the count from the event without a range check.
            photoCountResult.value = "照片数: ${event.count}"
        }

        private fun DebugAiGlassesViewModel.handlePhotoCountTimeout() {
            photoCountResult.value = "查询照片数超时"
        }

        private fun DebugAiGlassesViewModel.handleAudioCountResult(event: AIGlassesAudioCountEvent) {
            // Shows the count from the event; the timeout path below writes the same field.
            audioCountResult.value = "音频数: ${event.count}"
        }

        private fun DebugAiGlassesViewModel.handleAudioCountTimeout() {
            audioCountResult.value = "查询音频数超时"
        }

        private fun DebugAiGlassesViewModel.handleBatchExportResult(event: AIGlassesBatchExportEvent) {
            // File type codes 1, 2 and 3 map to image, video and audio; any other code is labelled
            // unknown with its count.
            val infoStr = event.infoList.joinToString(", ") { info ->
                when (info.fileType) {
                    1 -> "图片:${info.fileCount}个"
                    2 -> "视频:${info.fileCount}个"
                    3 -> "音频:${info.fileCount}个"
                    else -> "未知:${info.fileCount}个"
                }
            }
            // Writes queryBatchExportResult. batchExportResult is not touched here.
            queryBatchExportResult.value = "批量导出信息: $infoStr"
        }

        private fun DebugAiGlassesViewModel.handleBatchExportTimeout() {
            queryBatchExportResult.value = "查询批量导出信息超时"
        }

        private fun DebugAiGlassesViewModel.handleAiVolumeResult(event: AIGlassesAiVolumeEvent) {
            // The volume is shown as carried in the event.
            aiVolumeResult.value = "AI音量: ${event.volume}"
        }

        private fun DebugAiGlassesViewModel.handleAiVolumeTimeout() {
            aiVolumeResult.value = "查询AI音量超时"
        }

        private fun DebugAiGlassesViewModel.handleOtherVolumeResult(event: AIGlassesOtherVolumeEvent) {
            // The volume is shown as carried in the event.
            otherVolumeResult.value = "其他音量: ${event.volume}"
        }

        private fun DebugAiGlassesViewModel.handleOtherVolumeTimeout() {
            otherVolumeResult.value = "查询其他音量超时"
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceSwitchResult(event: AIGlassesAiVoiceSwitchEvent) {
            // Text only; no callback is involved on this path.
            val status = if (event.isEnabled) "开启" else "关闭"
            aiVoiceSwitchResult.value = "AI语音开关: $status"
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceSwitchTimeout() {
            aiVoiceSwitchResult.value = "查询AI语音开关状态超时"
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceWakeupStatusResult(
            event: AIGlassesAiVoiceSwitchEvent,
            callback: (Boolean) -> Unit
        ) {
            // Updates the same text field as handleAiVoiceSwitchResult, then hands the raw flag to
            // the caller.
            val status = if (event.isEnabled) "开启" else "关闭"
            aiVoiceSwitchResult.value = "AI语音开关: $status"
            callback(event.isEnabled)
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceWakeupStatusTimeout(callback: (Boolean) -> Unit) {
            // Reports false to the caller, the same value an "off" reply would give.
            aiVoiceSwitchResult.value = "查询AI语音开关状态超时"
            callback(false)
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceWakeupStatusError(
            errorMessage: String,
            callback: (Boolean) -> Unit
        ) {
            // Also reports false, so the text is the only place where the error detail shows.
            aiVoiceSwitchResult.value = "查询AI语音开关状态失败: $errorMessage"
            callback(false)
        }

        private fun DebugAiGlassesViewModel.handleOtaStatusResult(
            event: AIGlassesOtaStatusEvent.OtaStatus?,
            callback: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)?
        ) {
            // Same four labels as onOtaUpgradeNotifyStatus, but prefixed as a status query result.
            if (event != null) {
                val statusText = when (event) {
                    AIGlassesOtaStatusEvent.OtaStatus.DOWNLOADING -> "OTA文件下载中"
                    AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED -> "OTA文件下载完成"
                    AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED -> "OTA文件下载失败"
                    AIGlassesOtaStatusEvent.OtaStatus.VERIFY_FAILED -> "OTA校验失败"
                }
                otaStatusResult.postValue("OTA状态: $statusText")
            } else {
                otaStatusResult.postValue("查询OTA状态超时或失败")
            }
            // Called after the text update, whether the status is null or not.
            callback?.invoke(event)
        }

        private fun DebugAiGlassesViewModel.handleDeviceVersionResult(
            version: String?,
            callback: ((Boolean, String?) -> Unit)?
        ) {
            // Null and empty both count as failure, with a fixed error text passed to the
            // callback.
            if (!version.isNullOrEmpty()) {
                deviceVersionResult.postValue("设备版本号: $version")
                callback?.invoke(true, null)
            } else {
                val error = "读取设备版本号失败：未获取到版本信息"
                deviceVersionResult.postValue(error)
                callback?.invoke(false, error)
            }
        }

        private fun DebugAiGlassesViewModel.handleQualityResult(quality: Int?) {
            if (quality != null) {
                // Same mapping as setQuality: 0, 1 and 2 are high, medium and low, and the raw
                // code is shown alongside.
                val qualityText = when (quality) {
                    0 -> "高画质"
                    1 -> "中画质"
                    2 -> "低画质"
                    else -> "未知($quality)"
                }
                qualityResult.value = "当前画质: $qualityText ($quality)"
            } else {
                qualityResult.value = "查询画质超时或失败"
            }
        }

        private fun DebugAiGlassesViewModel.handleBrConnectionStatusResult(success: Boolean, isConnected: Boolean?, error: String?) {
            // Needs success and a non-null flag; otherwise the error, or a default text, is shown.
            if (success && isConnected != null) {
                val status = if (isConnected) "已连接" else "已断开"
                brConnectionStatusResult.value = "BR连接状态: $status"
            } else {
                val errorMsg = error ?: "未知错误"
                brConnectionStatusResult.value = "查询BR连接状态失败: $errorMsg"
            }
        }

        private fun DebugAiGlassesViewModel.handleDeviceConfigInfoResult(event: AIGlassesDeviceConfigEvent?) {
            // Updates the preference, posts the snapshot, and sets the text with .value, so this
            // must run on the main thread.
            if (event != null) {
                CurrentDevicePreferenceHelper.setVoiceLinkPrioritySettingVisible(event.voiceLinkPrioritySettingVisible)
                lastDeviceConfigEvent.postValue(event)
                deviceConfigResult.value = formatDeviceConfigText(event, "设备配置信息")
            } else {
                deviceConfigResult.value = "查询设备配置信息超时或失败"
            }
        }

        /** GET 0x20 通用设备参数（亮度/饱和度）查询结果 */
        private fun DebugAiGlassesViewModel.handleGeneralDeviceParamsResult(event: AIGlassesGeneralDeviceParamsEvent?) {
            // Three cases: a valid event is fully formatted; an invalid one shows only version,
            // brightness and saturation; null gives the timeout text.
            if (event != null && event.valid) {
                generalDeviceParamsResult.postValue(formatGeneralDeviceParamsText(event))
            } else if (event != null) {
                generalDeviceParamsResult.postValue(
                    "通用设备参数非法: GP-Ver=${event.gpVer}, BrightnessPct=${event.brightnessPct}, SaturationPct=${event.saturationPct}"
                )
            } else {
                generalDeviceParamsResult.postValue("查询通用设备参数(0x20)超时或失败")
            }
        }

        /** GET 0x24 查询首页功能能力 */
        private fun DebugAiGlassesViewModel.handleHomeFeaturesResult(event: AIGlassesHomeFeaturesEvent?) {
            // The valid flag is checked later, in formatHomeFeaturesText, not here.
            if (event != null) {
                homeFeaturesResult.postValue(formatHomeFeaturesText(event, "查询结果"))
            } else {
                homeFeaturesResult.postValue("查询首页功能能力(0x24)超时或失败")
            }
        }

        private fun DebugAiGlassesViewModel.handleProductInfoResult(event: ProductInfoEvent?) {
            // The text is built once, posted to the screen field, and reused for the log and the
            // forwarding call.
            if (event != null) {
                val infoString = formatProductInfoText(event, "产品信息 (GET SetInfoByKey 0x15)")
                productInfoResult.postValue(infoString)
                // Runs the log and the forwarding inside launchIO, separately from the postValue
                // above.
                launchIO {
                    Log.d("DebugAiGlassesViewModel", infoString)
                    // Written fully qualified so it resolves to the package-level function rather
                    // than the member queryProductInfo().
                    com.fenrozo.smartwatch.app.ui.viewmodels.queryProductInfo(this@handleProductInfoResult, infoString)
                }
            } else {
                productInfoResult.postValue("获取产品信息(SET 0x15)超时或失败")
            }
        }

        private fun DebugAiGlassesViewModel.handlePassthroughResultDebug(event: AIGlassesPassthroughResultEvent?) {
            // The status is printed in lowercase hex and a null message as a dash. A null event
            // gives the timeout text.
            passthroughDebugResult.postValue(
                event?.let { "status=0x${Integer.toHexString(it.status)} msg=${it.message ?: "—"}" }
                    ?: "查询透传结果超时或失败"
            )
        }

        private fun DebugAiGlassesViewModel.handlePhotoPostProcessingCapabilityResult(event: AIGlassesPhotoPostProcessingCapabilityEvent?) {
            if (event != null) {
                // Shows the mode both in decimal and in hex, e.g. 16 and 0x10, along with the
                // version and target pixel count.
                photoPostProcessingResult.postValue(
                    "照片导出后处理能力: PP-Ver=${event.ppVer}, Mode=${event.mode} (0x${Integer.toHexString(event.mode)}), TargetPixels=${event.targetPixels}"
                )
            } else {
                photoPostProcessingResult.postValue("查询照片导出后处理能力超时或失败")
            }
        }

        private fun DebugAiGlassesViewModel.handleMediaCaptureStatusResult(success: Boolean, error: String?) {
            // Reports only whether the GET 0x21 request went out. The status itself comes from the
            // device's later reply or push.
            mediaCaptureResult.postValue(
                if (success) {
                    "GET 0x21 查询已发送，等待设备返回/推送"
                } else {
                    "GET 0x21 查询失败: ${error ?: "未知错误"}"
                }
            )
        }
    }
}
