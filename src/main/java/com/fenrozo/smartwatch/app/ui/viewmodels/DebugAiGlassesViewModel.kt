package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanDeleteFailureInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanDeleteStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.db.repository.DeviceProductInfoRepository
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem
import com.fenrozo.smartwatch.app.utils.ProductImagePaths
import java.util.Locale

open class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    private val opusEarTestEnabled = MutableLiveData<Boolean>()
    private val recordDeviceAudioEnabled = MutableLiveData<Boolean>()
    private val audioRecords = MutableLiveData<List<DeviceVoiceRecordItem>>()

    // LiveData for displaying results
    private val videoDurationResult = MutableLiveData<String>()
    private val volumeControlResult = MutableLiveData<String>()
    private val wifiSwitchResult = MutableLiveData<String>()
    private val lightLeakageSwitchResult = MutableLiveData<String>()
    private val storageSpaceResult = MutableLiveData<String>()
    private val wanStatusResult = MutableLiveData<String>()
    private val wanStatusResult2 = MutableLiveData<String>()
    private val wanConnectionStatusResult = MutableLiveData<String>()
    private val lanStatusResult = MutableLiveData<String>()
    private val lanInfoResult = MutableLiveData<String>()
    private val batchExportResult = MutableLiveData<String>()
    private val photoCountResult = MutableLiveData<String>()
    private val videoCountResult = MutableLiveData<String>()
    private val audioCountResult = MutableLiveData<String>()
    private val queryBatchExportResult = MutableLiveData<String>()
    private val wanListResult = MutableLiveData<String>()
    private val deleteWanWifiResult = MutableLiveData<String>()
    private val aiGlassesLanguageResult = MutableLiveData<String>()
    private val voiceToneResult = MutableLiveData<String>()
    private val aiVolumeResult = MutableLiveData<String>()
    private val otherVolumeResult = MutableLiveData<String>()
    private val aiVoiceSwitchResult = MutableLiveData<String>()
    private val wanWifiInfoResult = MutableLiveData<String>()
    private val dataCleanResult = MutableLiveData<String>()
    private val resetFactoryDataResult = MutableLiveData<String>()
    private val scannedWifiHotspotsResult = MutableLiveData<String>()
    private val ftpResult = MutableLiveData<String>()
    private val ftpDiagnosticResult = MutableLiveData<String>()
    private val functionDataResult = MutableLiveData<String>()
    private val getAllDeviceSettingsResult = MutableLiveData<String>()
    private val otaStatusResult = MutableLiveData<String>()
    private val deviceVersionResult = MutableLiveData<String>()
    private val resolutionResult = MutableLiveData<String>()
    private val qualityResult = MutableLiveData<String>()
    private val brConnectionStatusResult = MutableLiveData<String>()
    private val deviceConfigResult = MutableLiveData<String>()
    private val voiceLinkPriorityResult = MutableLiveData<String>()
    private val passthroughDebugResult = MutableLiveData<String>()
    private val userLoginInfoResult = MutableLiveData<String>()
    private val photoPostProcessingResult = MutableLiveData<String>()
    private val generalDeviceParamsResult = MutableLiveData<String>()
    private val setLivePrefResult = MutableLiveData<String>()
    private val setAppActiveResult = MutableLiveData<String>()
    private val mediaCaptureResult = MutableLiveData<String>()
    /**
     * Starts with a placeholder so the page shows a status before the first capture status
     * arrives.
     */
    private val mediaCaptureStatusText = MutableLiveData<String>("GET 0x21 状态：未收到")
    private val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()
    private val recordingParamsCapabilityResult = MutableLiveData<String>()
    private val touchMappingResult = MutableLiveData<String>()
    private val homeFeaturesResult = MutableLiveData<String>()
    private val productInfoResult = MutableLiveData<String>()

    /** 查本地 Room + 磁盘图包状态，拼成调试页展示文案。 */
    suspend fun buildLocalCacheStatusText(mac: String): String {
        val dao = DeviceProductInfoRepository.getInstance().getByMac(mac)
        val pkgReady = ProductImagePaths.isPackageReady(mac)
        return buildString {
            append("本地缓存 (mac=").append(mac).append("):\n")
            if (dao == null) {
                append("无 Room 记录")
            } else {
                append("customerCode: ").append(dao.customerCode?.trim().orEmpty().ifEmpty { "(空)" }).append("\n")
                append("customerModel: ").append(dao.customerModel?.trim().orEmpty().ifEmpty { "(空)" }).append("\n")
                append("zipUrl: ").append(dao.imageUrl?.trim().orEmpty().ifEmpty { "(空)" }).append("\n")
                append("fetchedAt: ").append(dao.fetchedAt).append("\n")
                append("产品图包就绪: ").append(if (pkgReady) "是" else "否")
            }
        }
    }

    /**
     * The when has no else branch, so adding a constant to AiGlassesMediaCaptureAction stops this
     * from compiling until a label is given.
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

    companion object {

        /**
         * Sets value directly, which LiveData only allows on the main thread.
         */
        private fun onClearDataResult(vm: DebugAiGlassesViewModel, success: Boolean, error: String?) {
            if (success) {
                vm.dataCleanResult.value = "数据清除成功"
            } else {
                vm.dataCleanResult.value = "数据清除失败: $error"
            }
        }

        /**
         * Builds the delete command from the WiFi entries in the supplied list event, since each
         * delete item carries both id and name.
         */
        private fun handleWanWifiList(ids: List<Int>, vm: DebugAiGlassesViewModel, wanListEvent: AIGlassesWanListEvent) {
            // Ids with no entry in the list are dropped silently; a repeated id yields a repeated
            // item, and the first entry with a matching id wins.
            val wifiItems = ids.mapNotNull { id ->
                wanListEvent.wifiList.find { it.id == id }
            }

            // Nothing is sent to the device when no id matched, including when ids is empty.
            if (wifiItems.isEmpty()) {
                vm.deleteWanWifiResult.value = "未找到对应的WiFi信息，请检查WiFi ID是否正确"
                return
            }
            // The id is narrowed with toByte(), so ids above 127 wrap to negative bytes, e.g. 200
            // becomes -56.
            val deleteList: List<SendData.WifiItem?> = wifiItems.map { item ->
                SendData.WifiItem(item.id.toByte(), item.name)
            }
            val deleteWanWifiCmd = SendData.getAiGlassesDeleteWanWifi(deleteList)!!

            // Exactly one outcome is expected per command: a status event or the timeout, both
            // written to deleteWanWifiResult.
            vm.writeDataWithEvent(deleteWanWifiCmd, AIGlassesWanDeleteStatusEvent::class.java, onSuccess = { event ->
                onDeleteWanWifiStatus(vm, event)
            }, onTimeout = {
                onDeleteWanWifiTimeout(vm)
            })
        }

        private fun onDeleteWanWifiStatus(vm: DebugAiGlassesViewModel, deleteEvent: AIGlassesWanDeleteStatusEvent) {
            if (deleteEvent.isSuccess) {
                vm.deleteWanWifiResult.value = "删除广域网WiFi成功"
            } else {
                // Each failed entry becomes its own line, so the text lists every WiFi id the
                // device rejected.
                val errorMsg = deleteEvent.failureList.joinToString("\n") { failure -> formatDeleteFailure(failure) }
                vm.deleteWanWifiResult.value = "删除广域网WiFi失败:\n$errorMsg"
            }
        }

        private fun formatDeleteFailure(failure: AIGlassesWanDeleteFailureInfo): String {
            // Only reason codes 0 to 2 have labels; any other code is shown with its raw number so
            // new device codes stay visible.
            val reasonText = when (failure.failureReason) {
                0 -> "成功"
                1 -> "WiFi ID不存在"
                2 -> "删除失败"
                else -> "未知原因(${failure.failureReason})"
            }
            return "WiFi ID ${failure.wifiId}: $reasonText"
        }

        private fun onDeleteWanWifiTimeout(vm: DebugAiGlassesViewModel) {
            vm.deleteWanWifiResult.value = "删除广域网WiFi超时"
        }

        /**
         * Reported on the delete result because the delete flow needs the list to look up names
         * and cannot continue without it.
         */
        private fun onWanWifiListTimeout(vm: DebugAiGlassesViewModel) {
            vm.deleteWanWifiResult.value = "查询WiFi列表超时，无法获取WiFi名称"
        }


        /**
         * Uses postValue, so this may run off the main thread; the LiveData update lands later
         * than the callback, which fires immediately.
         */
        private fun onDisableFtpResult(vm: DebugAiGlassesViewModel, callback: ((Boolean, String?) -> Unit)?, success: Boolean, error: String?) {
            if (success) {
                vm.ftpResult.postValue("FTP服务已禁用")
                callback?.invoke(true, null)
            } else {
                // A null error falls back to a fixed message, so the callback never receives a
                // null text on failure.
                val msg = error ?: "禁用FTP服务失败"
                vm.ftpResult.postValue(msg)
                callback?.invoke(false, msg)
            }
        }

        private fun onEnableFtpResult(vm: DebugAiGlassesViewModel, callback: ((Boolean, String?) -> Unit)?, success: Boolean, ip: String?, error: String?) {
            if (success) {
                // The IP is only shown when the device reported one.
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
            if (success) {
                vm.resetFactoryDataResult.value = "设备已恢复出厂设置"
            } else {
                vm.resetFactoryDataResult.value = "恢复出厂设置失败: $error"
            }
        }

        private fun formatHexItem(item: Int): String {
            // Uppercased with Locale.ROOT so the hex digits do not change with the device locale,
            // e.g. 255 gives "0xFF". A negative item keeps its sign, e.g. -1 gives "0x-1".
            val hexString = item.toString(16).uppercase(Locale.ROOT)
            return "0x$hexString"
        }

        /**
         * Same contract as the FTP handlers: posted value, callback gets null on success and a
         * non-null message on failure.
         */
        private fun onGetAllDeviceSettingsResult(vm: DebugAiGlassesViewModel, callback: ((Boolean, String?) -> Unit)?, success: Boolean, error: String?) {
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
            // Surrounding whitespace is trimmed first, so a blank code is shown as "(空)".
            val language = languageEvent.languageCode.trim()
            if (language.isNotEmpty()) {
                vm.aiGlassesLanguageResult.value = "AI眼镜语言: $language"
            } else {
                vm.aiGlassesLanguageResult.value = "AI眼镜语言: (空)"
            }
        }

        private fun onLanguageTimeout(vm: DebugAiGlassesViewModel) {
            vm.aiGlassesLanguageResult.value = "查询AI眼镜语言超时"
        }
    }
}
