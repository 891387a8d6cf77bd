package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesTouchMappingEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordManager
import com.fenrozo.smartwatch.app.ui.touchmapping.TouchMappingLabels
import com.fenrozo.smartwatch.app.utils.MediaCaptureReasonStrings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * View model for the debug screen. Each query keeps its latest text in its own LiveData, and a
 * newer result overwrites the older one.
 */
class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    // 喇叭编码开关
    val opusEarTestEnabled = MutableLiveData<Boolean>()
    
    // 设备录音机开关
    val recordDeviceAudioEnabled = MutableLiveData<Boolean>()
    
    // 设备录音列表
    val audioRecords = MutableLiveData<List<DeviceVoiceRecordItem>>()
    
    // --- 查询指令 ---
    val videoDurationResult = MutableLiveData<String>()
    val lightLeakageSwitchResult = MutableLiveData<String>()
    val storageSpaceResult = MutableLiveData<String>()
    val lanStatusResult = MutableLiveData<String>()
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
    val voiceLinkPriorityResult = MutableLiveData<String>()
    // 透传调试结果
    val passthroughDebugResult = MutableLiveData<String>()
    val userLoginInfoResult = MutableLiveData<String>()

    val photoPostProcessingResult = MutableLiveData<String>()

    // General 接口返回展示
    val generalDeviceParamsResult = MutableLiveData<String>()
    val setLivePrefResult = MutableLiveData<String>()
    val setAppActiveResult = MutableLiveData<String>()
    val mediaCaptureResult = MutableLiveData<String>()

    /** 0x21 上报解析后的状态文案（最近一次） */
    val mediaCaptureStatusText = MutableLiveData<String>("GET 0x21 状态：未收到")
    val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()
    val recordingParamsCapabilityResult = MutableLiveData<String>()
    val touchMappingResult = MutableLiveData<String>()
    val homeFeaturesResult = MutableLiveData<String>()
    val productInfoResult = MutableLiveData<String>()

    fun formatHomeFeaturesText(event: AIGlassesHomeFeaturesEvent, prefix: String): String {
        // An invalid payload skips feature parsing and shows only the version in hex.
        if (!event.valid) {
            return "$prefix: 非法 payload (HF-Ver=0x${event.hfVer.toString(16)}, valid=false)"
        }
        return formatHomeFeaturesData(event.hfVer, event.featureIds, prefix)
    }

    fun formatMediaCaptureStatusText(event: AIGlassesMediaCaptureStatusEvent): String {
        val phase = AiGlassesMediaCapturePhase.fromCode(event.phase)
        // Codes that fromCode cannot map are shown as UNKNOWN with their hex value, so an
        // unrecognised report still renders.
        val phaseText = phase?.name ?: "UNKNOWN(0x${Integer.toHexString(event.phase)})"
        // Only the low byte of the action is matched, and 0xFF means idle. Any other code falls
        // through to the hex of the full, unmasked value.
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
        // Reason and optional message are added only when the phase's low byte equals the FAILED
        // code. Every other phase gets an empty suffix.
        val reasonText = if ((event.phase and 0xFF) == AiGlassesMediaCapturePhase.FAILED.code) {
            ", Reason=${MediaCaptureReasonStrings.resolveReasonLabelForDebug(event.reason)}${event.message?.let { ", Msg=$it" } ?: ""}"
        } else {
            ""
        }
        return "GET 0x21: Phase=$phaseText, Action=$actionText, Elapsed=${event.elapsedSeconds}s, valid=${event.valid}$reasonText"
    }

    fun formatProductInfoText(event: ProductInfoEvent, prefix: String): String {
        // Null, empty and whitespace-only values all show as "(空)", so the text never has a blank
        // field.
        val customerCode = event.productInfo?.trim().orEmpty().ifEmpty { "(空)" }
        val customerModel = event.productType?.trim().orEmpty().ifEmpty { "(空)" }
        return "$prefix:\n客户代码 (customerCode): $customerCode\n产品型号 (customerModel): $customerModel"
    }

    fun formatTouchMappingText(event: AIGlassesTouchMappingEvent, prefix: String): String {
        return TouchMappingLabels.formatDebugText(event, prefix)
    }

    fun getAllDeviceSettings(callback: ((Boolean, String) -> Unit)?) {
        // postValue lets the message be published whatever thread the service calls back on. The
        // optional callback gets the same success flag and message.
        getAiGlassesService().getAllDeviceSettings { success, message ->
            getAllDeviceSettingsResult.postValue(message)
            callback?.invoke(success, message)
        }
    }

    /** 加载设备录音列表 */
    fun loadAudioRecords() {
        // Listing records runs on the IO dispatcher to keep file access off the main thread.
        viewModelScope.launch(Dispatchers.IO) {
            val records = DeviceVoiceRecordManager.listRecords()
            // setValue must run on the main thread, so the list is published after switching back
            // to Main.
            withContext(Dispatchers.Main) {
                audioRecords.value = records
            }
        }
    }

}
