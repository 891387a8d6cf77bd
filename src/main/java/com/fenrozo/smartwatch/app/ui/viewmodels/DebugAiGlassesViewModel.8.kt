package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.filetransfer.model.FileEntry
import com.fenrozo.filetransfer.model.ListFileTypeFilter
import com.fenrozo.filetransfer.model.ListResponseCallback
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtherVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRecordingParamsCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesScannedWifiHotspotsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesStorageSpaceEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoDurationEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVoiceToneEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.utils.FtpProtocolDiagnosticHelper

/**
 * Debug queries for the glasses. Each query takes one of two paths. It either sends a SendData
 * command through writeDataWithEvent, waiting for the named event type with success and failure
 * handlers, or it calls the AI glasses service. Results always go to a handler function along with
 * this view model.
 */
class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    /** FTP 诊断查询结果 */
    val ftpDiagnosticResult = MutableLiveData<String>()

    /** 多媒体采集状态查询结果（位6） */
    val mediaCaptureResult = MutableLiveData<String>()

    /** 设备配置信息事件缓存（用于位6/位8/位9条件门控） */
    val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()

    /** 触控映射查询结果（位8） */
    val touchMappingResult = MutableLiveData<String>()

    /** 首页功能查询结果（位9） */
    val homeFeaturesResult = MutableLiveData<String>()

    /** 查询眼镜录音个数 */
    fun queryAudioCount() {
        // The !! throws if the command builder returns null, so nothing is sent and neither
        // handler runs. The same applies to every SendData builder in this class.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesAudioCount()!!,
            eventType = AIGlassesAudioCountEvent::class.java,
            description = "查询录音个数",
            onSuccess = { event -> handleAudioCountResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleAudioCountFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询BR设备连接状态 */
    fun queryBRConnectionStatus() {
        // The service returns the connection flag, the wifi value and the ssid together, and all
        // three are forwarded as they are.
        getAiGlassesService().getBRConnectionStatus { isConnected, wifi, ssid ->
            handleBRConnectionStatus(this@DebugAiGlassesViewModel, isConnected, wifi, ssid)
        }
    }

    /** 查询批量导出设置 */
    fun queryBatchExport() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesBatchExport()!!,
            eventType = AIGlassesBatchExportEvent::class.java,
            description = "查询批量导出信息",
            onSuccess = { event -> handleBatchExportResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleBatchExportFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询设备配置信息 */
    fun queryDeviceConfigInfo() {
        getAiGlassesService().queryDeviceConfigInfo { event ->
            handleDeviceConfigInfoResponse(this@DebugAiGlassesViewModel, event)
        }
    }

    /** 查询设备版本信息 */
    fun queryDeviceVersion(callback: ((Boolean, String?) -> Unit)?) {
        // The caller's callback may be null and is passed to the handler unchanged with the raw
        // version data.
        getAiGlassesService().readSoftwareVersion { data ->
            handleDeviceVersionResponse(this@DebugAiGlassesViewModel, callback, data)
        }
    }

    /**
     * 查询设备文件列表（0x10 LIST 指令）
     *
     * @param filter 筛选类型
     */
    fun queryFtpFileList(filter: ListFileTypeFilter) {
        val protocol = AiVoiceManager.protocol
        // postValue can be called from any thread, unlike setValue, which needs the main thread.
        // If the reply is posted before this value is dispatched, LiveData delivers only the
        // latest value, so the progress text may never be shown.
        ftpDiagnosticResult.postValue("⏳ 正在下发 LIST (0x10) 指令查询文件列表...")

        // The callback is registered before protocol.list runs, so a reply that arrives right
        // after sending already has a handler. Each call registers a new callback object.
        protocol.setListResponseCallback(object : ListResponseCallback {
            override fun onListResponse(entries: List<FileEntry>) {
                // The diagnostic helper builds the whole report from the entries list, and the
                // report is posted as a single string.
                val report = FtpProtocolDiagnosticHelper
                    .generateFileListDiagnosticReport(entries)
                ftpDiagnosticResult.postValue(report)
            }

            override fun onListError(errorCode: Byte) {
                ftpDiagnosticResult.postValue(
                    "❌ 设备返回 LIST 错误: errorCode=0x${"%02X".format(errorCode.toInt() and 0xFF)}" +
                    " (status != 0 或指令超时)"
                )
            }
        })

        // This sends the LIST request with the chosen filter. The result or error arrives only
        // through the callback registered above.
        protocol.list(filter)
    }

    /** 查询通用设备参数 */
    fun queryGeneralDeviceParams() {
        getAiGlassesService().queryGeneralDeviceParams { event ->
            handleGeneralDeviceParamsResponse(this@DebugAiGlassesViewModel, event)
        }
    }

    /** 查询首页功能自定义（位9：主页功能能力） */
    fun queryHomeFeatures() {
        // A null value counts as unsupported, the same as a false flag. So until a device config
        // event has been stored here, this query is blocked and only the notice below is posted.
        val configEvent = lastDeviceConfigEvent.value
        if (configEvent?.homeFeaturesSupported == true) {
            getAiGlassesService().queryHomeFeatures { event ->
                handleHomeFeaturesResponse(this@DebugAiGlassesViewModel, event)
            }
        } else {
            // This is posted instead of sending the query, so observers can tell a blocked query
            // from a missing device reply.
            homeFeaturesResult.postValue("设备未声明首页功能能力（位9=0），已拦截查询")
        }
    }

    /** 查询LAN连接状态 */
    fun queryLanStatus() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesLanStatus()!!,
            eventType = AIGlassesLanStatusEvent::class.java,
            description = "查询局域网状态",
            onSuccess = { event -> handleLanStatusResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleLanStatusFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询LAN WiFi信息 */
    fun queryLanWifiInfo() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesLanWifiInfo()!!,
            eventType = AIGlassesLanInfoEvent::class.java,
            description = "查询局域网wifi信息",
            onSuccess = { event -> handleLanWifiInfoResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleLanWifiInfoFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询多媒体采集状态（位6） */
    fun queryMediaCaptureStatus() {
        // The capability gate works like the home-features one: a null cached event or a false
        // mediaCaptureSupported blocks the query, and nothing is sent to the glasses.
        val configEvent = lastDeviceConfigEvent.value
        if (configEvent?.mediaCaptureSupported == true) {
            getAiGlassesService().queryMediaCaptureStatus { success, data ->
                handleMediaCaptureStatusResponse(this@DebugAiGlassesViewModel, success, data)
            }
        } else {
            mediaCaptureResult.postValue("设备未声明多媒体采集能力（位6=0），已拦截查询")
        }
    }

    /** 查询照片后置处理能力 */
    fun queryPhotoPostProcessingCapability() {
        getAiGlassesService().queryPhotoPostProcessingCapability { event ->
            handlePhotoPostProcessingCapabilityResponse(this@DebugAiGlassesViewModel, event)
        }
    }

    /** 查询录像参数范围能力 */
    fun queryRecordingParamsCapability() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesRecordingParamsCapability()!!,
            eventType = AIGlassesRecordingParamsCapabilityEvent::class.java,
            description = "查询录像参数能力",
            onSuccess = { event -> handleRecordingParamsCapabilityResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleRecordingParamsCapabilityFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询透传结果 */
    fun queryPassthroughResultDebug() {
        getAiGlassesService().queryPassthroughResult { event ->
            handlePassthroughResultResponse(this@DebugAiGlassesViewModel, event)
        }
    }

    /** 查询照片张数 */
    fun queryPhotoCount() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesPhotoCount()!!,
            eventType = AIGlassesPhotoCountEvent::class.java,
            description = "查询照片张数",
            onSuccess = { event -> handlePhotoCountResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handlePhotoCountFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询设备产品信息 */
    fun queryProductInfo() {
        getAiGlassesService().queryProductInfo { event ->
            handleProductInfoResponse(this@DebugAiGlassesViewModel, event)
        }
    }

    /** 查询质量 */
    fun queryQuality() {
        getAiGlassesService().queryQuality { quality ->
            handleQualityResponse(this@DebugAiGlassesViewModel, quality)
        }
    }

    /** 查询摘下休眠开关 */
    fun queryRemoveSleepSwitch() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesRemoveSleepSwitch()!!,
            eventType = AIGlassesRemoveSleepEvent::class.java,
            description = "查询摘下休眠开关",
            onSuccess = { event -> handleRemoveSleepResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleRemoveSleepFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询分辨率 */
    fun queryResolution() {
        getAiGlassesService().queryResolution { resolution ->
            handleResolutionResponse(this@DebugAiGlassesViewModel, resolution)
        }
    }

    /** 查询扫描的WiFi热点 */
    fun queryScannedWifiHotspots() {
        // This overrides the default timeout of writeDataWithEvent with 10000 ms for the hotspot
        // scan reply. When the time runs out, the failure handler runs.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesScannedWifiHotspots()!!,
            eventType = AIGlassesScannedWifiHotspotsEvent::class.java,
            timeoutMs = 10000L,
            description = "查询设备端扫描到的WiFi热点",
            onSuccess = { event -> handleScannedWifiHotspotsResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleScannedWifiHotspotsFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询眼镜存储空间 */
    fun queryStorageSpace() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesStorageSpace()!!,
            eventType = AIGlassesStorageSpaceEvent::class.java,
            description = "查询眼镜剩余空间",
            onSuccess = { event -> handleStorageSpaceResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleStorageSpaceFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询触控映射配置（位8） */
    fun queryTouchMapping() {
        // If the cached config event is null or touchMappingSupported is false, the query is not
        // sent and touchMappingResult gets the blocked notice instead.
        val configEvent = lastDeviceConfigEvent.value
        if (configEvent?.touchMappingSupported == true) {
            getAiGlassesService().queryTouchMapping { event ->
                handleTouchMappingResponse(this@DebugAiGlassesViewModel, event)
            }
        } else {
            touchMappingResult.postValue("设备未声明触控映射能力（位8=0），已拦截查询")
        }
    }

    /** 查询录像个数 */
    fun queryVideoCount() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVideoCount()!!,
            eventType = AIGlassesVideoCountEvent::class.java,
            description = "查询录像个数",
            onSuccess = { event -> handleVideoCountResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleVideoCountFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询视频录制时长 */
    fun queryVideoRecordingDuration() {
        // This overrides the default timeout with 5000 ms for the recording-duration reply.
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVideoRecordingDuration()!!,
            eventType = AIGlassesVideoDurationEvent::class.java,
            timeoutMs = 5000L,
            description = "查询视频录制时长",
            onSuccess = { event -> handleVideoDurationResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleVideoDurationFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询当前声音链路通道优先级 */
    fun queryVoiceLinkPriority() {
        getAiGlassesService().queryVoiceLinkPriority { event ->
            handleVoiceLinkPriorityResponse(this@DebugAiGlassesViewModel, event)
        }
    }

    fun queryVoiceTone() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVoiceTone()!!,
            eventType = AIGlassesVoiceToneEvent::class.java,
            description = "查询语音音色",
            onSuccess = { event -> handleVoiceToneResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleVoiceToneFailure(this@DebugAiGlassesViewModel) }
        )
    }

    //控制方式查询
    fun queryVolumeControlMode() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesVolumeControlMode()!!,
            eventType = AIGlassesControlMethodEvent::class.java,
            description = "查询音量控制方式",
            onSuccess = { event -> handleVolumeControlModeResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleVolumeControlModeFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询OTA升级状态 */
    fun queryOtaStatus(callback: ((AIGlassesOtaStatusEvent.OtaStatus) -> Unit)?) {
        // The optional callback is passed to the handler along with the reported OTA status.
        getAiGlassesService().queryOtaStatus { status ->
            handleOtaStatusResponse(this@DebugAiGlassesViewModel, callback, status)
        }
    }

    /** 查询其他音量 */
    fun queryOtherVolume() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesOtherVolume()!!,
            eventType = AIGlassesOtherVolumeEvent::class.java,
            description = "查询其他音量",
            onSuccess = { event -> handleOtherVolumeResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleOtherVolumeFailure(this@DebugAiGlassesViewModel) }
        )
    }

    /** 查询广域网连接状态 */
    fun queryWanConnectionStatus() {
        writeDataWithEvent(
            command = SendData.getQueryAiGlassesWanConnectionStatus()!!,
            eventType = AIGlassesWanStatusEvent::class.java,
            description = "查询广域网连接状态",
            onSuccess = { event -> handleWanStatusResponse(this@DebugAiGlassesViewModel, event) },
            onFailure = { handleWanStatusFailure(this@DebugAiGlassesViewModel) }
        )
    }
}
