package com.fenrozo.smartwatch.app.ui.viewmodels

import android.app.Application
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtherVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPassthroughResultEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper

open class DebugAiGlassesViewModel(application: Application) :
    AiGlassesBaseViewModel(application) {

    private val lanStatusResult = MutableLiveData<String?>()
    private val lanInfoResult = MutableLiveData<String?>()
    private val photoCountResult = MutableLiveData<String?>()
    private val audioCountResult = MutableLiveData<String?>()
    private val queryBatchExportResult = MutableLiveData<String?>()
    private val aiVolumeResult = MutableLiveData<String?>()
    private val otherVolumeResult = MutableLiveData<String?>()
    private val aiVoiceSwitchResult = MutableLiveData<String?>()
    private val otaStatusResult = MutableLiveData<String?>()
    private val deviceVersionResult = MutableLiveData<String?>()
    private val qualityResult = MutableLiveData<String?>()
    private val brConnectionStatusResult = MutableLiveData<String?>()
    private val deviceConfigResult = MutableLiveData<String?>()
    private val passthroughDebugResult = MutableLiveData<String?>()
    private val photoPostProcessingResult = MutableLiveData<String?>()
    private val generalDeviceParamsResult = MutableLiveData<String?>()
    /** GET 0x21（媒体捕获状态）查询结果 */
    private val mediaCaptureResult = MutableLiveData<String?>()

    /**
     * Keeps the last parsed config event itself, not only its text, and is set only when a query
     * returns an event.
     */
    private val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()
    private val homeFeaturesResult = MutableLiveData<String?>()
    private val productInfoResult = MutableLiveData<String?>()

    companion object {
        // These handlers are private extensions in the companion so they can write the outer
        // class's private LiveData. Those that use .value must run on the main thread; those using
        // postValue may run on any thread, and rapid posts collapse to the last value.
        private fun DebugAiGlassesViewModel.handleLanStatusResult(event: AIGlassesLanStatusEvent) {
            lanStatusResult.value = "局域网状态: ${if (event.isEnabled) "已开启" else "未开启"}"
        }

        private fun DebugAiGlassesViewModel.handleLanStatusTimeout() {
            lanStatusResult.value = "查询局域网状态超时"
        }

        private fun DebugAiGlassesViewModel.handleLanWifiInfoResult(event: AIGlassesLanInfoEvent) {
            lanInfoResult.value = "局域网WIFI: ${event.ssid} / ${event.password}"
        }

        private fun DebugAiGlassesViewModel.handleLanWifiInfoTimeout() {
            lanInfoResult.value = "查询局域网WIFI信息超时"
        }

        private fun DebugAiGlassesViewModel.handlePhotoCountResult(event: AIGlassesPhotoCountEvent) {
            photoCountResult.value = "照片数: ${event.count}"
        }

        private fun DebugAiGlassesViewModel.handlePhotoCountTimeout() {
            photoCountResult.value = "查询照片数超时"
        }

        private fun DebugAiGlassesViewModel.handleAudioCountResult(event: AIGlassesAudioCountEvent) {
            audioCountResult.value = "音频数: ${event.count}"
        }

        private fun DebugAiGlassesViewModel.handleAudioCountTimeout() {
            audioCountResult.value = "查询音频数超时"
        }

        private fun DebugAiGlassesViewModel.handleBatchExportResult(event: AIGlassesBatchExportEvent) {
            // An empty infoList leaves nothing after the label. File types other than 1, 2 and 3
            // still list their count, under "未知".
            val infoStr = event.infoList.joinToString(", ") { info ->
                when (info.fileType) {
                    1 -> "图片:${info.fileCount}个"
                    2 -> "视频:${info.fileCount}个"
                    3 -> "音频:${info.fileCount}个"
                    else -> "未知:${info.fileCount}个"
                }
            }
            queryBatchExportResult.value = "批量导出信息: $infoStr"
        }

        private fun DebugAiGlassesViewModel.handleBatchExportTimeout() {
            queryBatchExportResult.value = "查询批量导出信息超时"
        }

        private fun DebugAiGlassesViewModel.handleAiVolumeResult(event: AIGlassesAiVolumeEvent) {
            aiVolumeResult.value = "AI音量: ${event.volume}"
        }

        private fun DebugAiGlassesViewModel.handleAiVolumeTimeout() {
            aiVolumeResult.value = "查询AI音量超时"
        }

        private fun DebugAiGlassesViewModel.handleOtherVolumeResult(event: AIGlassesOtherVolumeEvent) {
            otherVolumeResult.value = "其他音量: ${event.volume}"
        }

        private fun DebugAiGlassesViewModel.handleOtherVolumeTimeout() {
            otherVolumeResult.value = "查询其他音量超时"
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceSwitchResult(event: AIGlassesAiVoiceSwitchEvent) {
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
            val status = if (event.isEnabled) "开启" else "关闭"
            aiVoiceSwitchResult.value = "AI语音开关: $status"
            // The callback runs exactly once on every path; timeout and error both report false,
            // so a caller cannot tell a failure from a switched-off wakeup.
            callback(event.isEnabled)
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceWakeupStatusTimeout(callback: (Boolean) -> Unit) {
            aiVoiceSwitchResult.value = "查询AI语音开关状态超时"
            callback(false)
        }

        private fun DebugAiGlassesViewModel.handleAiVoiceWakeupStatusError(
            errorMessage: String,
            callback: (Boolean) -> Unit
        ) {
            aiVoiceSwitchResult.value = "查询AI语音开关状态失败: $errorMessage"
            callback(false)
        }

        private fun DebugAiGlassesViewModel.handleOtaStatusResult(
            event: AIGlassesOtaStatusEvent.OtaStatus?,
            callback: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)?
        ) {
            if (event != null) {
                // The when has no else branch and must cover every OtaStatus constant, so adding a
                // constant to that enum stops this from compiling until a text is added here.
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
            // The callback runs on both paths; it receives null for a timeout or failure, so
            // callers must treat null as "no status".
            callback?.invoke(event)
        }

        private fun DebugAiGlassesViewModel.handleDeviceVersionResult(
            version: String?,
            callback: ((Boolean, String?) -> Unit)?
        ) {
            // An empty version string counts as a failure, the same as null.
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
                // Only 0, 1 and 2 have names; any other value is shown as its raw number.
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
            // A successful call with a null isConnected is still reported as a failure, with
            // "未知错误" when error is null.
            if (success && isConnected != null) {
                val status = if (isConnected) "已连接" else "已断开"
                brConnectionStatusResult.value = "BR连接状态: $status"
            } else {
                val errorMsg = error ?: "未知错误"
                brConnectionStatusResult.value = "查询BR连接状态失败: $errorMsg"
            }
        }

        private fun DebugAiGlassesViewModel.handleDeviceConfigInfoResult(event: AIGlassesDeviceConfigEvent?) {
            if (event != null) {
                // The preference is stored before either LiveData is updated, so it is written
                // even if nothing observes the result.
                CurrentDevicePreferenceHelper.setVoiceLinkPrioritySettingVisible(event.voiceLinkPrioritySettingVisible)
                lastDeviceConfigEvent.postValue(event)
                deviceConfigResult.value = formatDeviceConfigText(event, "设备配置信息")
            } else {
                deviceConfigResult.value = "查询设备配置信息超时或失败"
            }
        }

        /** GET 0x20 通用设备参数（亮度/饱和度）查询结果 */
        private fun DebugAiGlassesViewModel.handleGeneralDeviceParamsResult(event: AIGlassesGeneralDeviceParamsEvent?) {
            // An event that arrives but is not valid still shows its raw fields, so bad values can
            // be seen rather than hidden behind the timeout text.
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
            if (event != null) {
                homeFeaturesResult.postValue(formatHomeFeaturesText(event, "查询结果"))
            } else {
                homeFeaturesResult.postValue("查询首页功能能力(0x24)超时或失败")
            }
        }

        private fun DebugAiGlassesViewModel.handleProductInfoResult(event: ProductInfoEvent?) {
            if (event != null) {
                // The same formatted text is both shown and written to the log.
                val infoString = formatProductInfoText(event, "产品信息 (GET SetInfoByKey 0x15)")
                productInfoResult.postValue(infoString)
                launchIO {
                    Log.d("DebugAiGlassesViewModel", infoString)
                }
            } else {
                productInfoResult.postValue("获取产品信息(SET 0x15)超时或失败")
            }
        }

        private fun DebugAiGlassesViewModel.handlePassthroughResultDebug(event: AIGlassesPassthroughResultEvent?) {
            // Status is shown in hex, for example 26 becomes "0x1a", and a null message becomes
            // "—". A negative status prints as eight hex digits, for example -1 becomes
            // "ffffffff".
            passthroughDebugResult.postValue(
                event?.let { "status=0x${Integer.toHexString(it.status)} msg=${it.message ?: "—"}" }
                    ?: "查询透传结果超时或失败"
            )
        }

        private fun DebugAiGlassesViewModel.handlePhotoPostProcessingCapabilityResult(event: AIGlassesPhotoPostProcessingCapabilityEvent?) {
            if (event != null) {
                // Mode is printed in both decimal and hex, for example 18 gives "18 (0x12)".
                photoPostProcessingResult.postValue(
                    "照片导出后处理能力: PP-Ver=${event.ppVer}, Mode=${event.mode} (0x${Integer.toHexString(event.mode)}), TargetPixels=${event.targetPixels}"
                )
            } else {
                photoPostProcessingResult.postValue("查询照片导出后处理能力超时或失败")
            }
        }

        private fun DebugAiGlassesViewModel.handleMediaCaptureStatusResult(success: Boolean, error: String?) {
            // Success here only means the query was sent; the actual capture state arrives later
            // from the device.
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
