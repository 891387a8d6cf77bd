package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesHomeFeatureId
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanListEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// This excerpt is one section of the view model class. It covers clearing audio
// records and the glasses data, resetting the glasses, WAN Wi-Fi deletion, FTP
// service control, and the text formatting of device and home feature settings.
// The following members from the rest of the class are used here:
//   private fun onClearDataResult(model: DebugAiGlassesViewModel, z: Boolean, s: String): Unit
//   private fun onDeleteWanWifiEvent(list: List<Int>, model: DebugAiGlassesViewModel, event: AIGlassesWanListEvent): Unit
//   private fun onDeleteWanWifiTimeout(model: DebugAiGlassesViewModel): Unit
//   private fun onDisableFtpResult(model: DebugAiGlassesViewModel, function: Function2<Boolean, String, Unit>?, z: Boolean, s: String): Unit
//   private fun onEnableFtpResult(model: DebugAiGlassesViewModel, function: Function2<Boolean, String, Unit>?, z: Boolean, s: String, s1: String): Unit
//   private fun onFactoryResetResult(model: DebugAiGlassesViewModel, z: Boolean, s: String): Unit
//   private fun formatFeatureId(i2: Int): CharSequence
class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    /**
     * 录音文件列表
     */
    val audioRecordList = MutableLiveData<List<DeviceVoiceRecordItem>?>()

    /**
     * 清除录音文件的结果
     */
    val clearAudioRecordsResult = MutableLiveData("")

    /**
     * 删除广域网WiFi结果
     */
    val deleteWanWifiResult = MutableLiveData<String>()

    /**
     * 清除录音文件
     */
    fun clearAudioRecords() {
        // Records are cleared and re-listed on the IO dispatcher, and the LiveData values are set
        // only after switching to Main, because setting value from a background thread throws.
        viewModelScope.launch(Dispatchers.IO) {
            DeviceVoiceRecordManager.clearAllRecords()
            // The list is re-read after clearing, so the UI shows whatever the manager still
            // reports rather than assuming an empty list.
            val records = DeviceVoiceRecordManager.listRecords()
            withContext(Dispatchers.Main) {
                clearAudioRecordsResult.value = "清除录音文件成功"
                audioRecordList.value = records
            }
        }
    }

    /**
     * 清除眼镜数据
     */
    fun clearData() {
        writeData(
            data = SendData.aiGlassesDataClear!!,
            description = "清除眼镜数据",
            callback = { isSuccess, errorMsg ->
                this.onClearDataResult(this, isSuccess, errorMsg)
            }
        )
    }

    /**
     * 恢复出厂设置
     */
    fun factoryReset() {
        writeData(
            data = SendData.resetDevice!!,
            description = "恢复出厂设置",
            callback = { isSuccess, errorMsg ->
                this.onFactoryResetResult(this, isSuccess, errorMsg)
            }
        )
    }

    /**
     * 删除广域网WiFi
     * @param wifiIdsText WiFi ID列表，用逗号分隔
     */
    fun deleteWanWifi(wifiIdsText: String) {
        try {
            // Blank pieces are dropped before parsing, so " 1, ,2," gives [1, 2]. A piece like "a"
            // makes toInt throw, which is handled below.
            val wifiIds = wifiIdsText.split(",")
                .map { it.trim() }
                .filter { it.isNotEmpty() }
                .map { it.toInt() }

            // This also covers input made only of commas or spaces. No command is sent in that
            // case.
            if (wifiIds.isEmpty()) {
                deleteWanWifiResult.value = "请输入要删除的WiFi ID"
                return
            }

            // 先查询当前所有WiFi列表
            writeDataWithEvent<AIGlassesWanListEvent>(
                data = SendData.queryAiGlassesWanList!!,
                AIGlassesWanListEvent::class.java,
                onSuccess = { event -> this.onDeleteWanWifiEvent(wifiIds, this, event) },
                onError = { this.onDeleteWanWifiTimeout(this) }
            )
        } catch (e: NumberFormatException) {
            // This catch must stay before the generic Exception catch, because
            // NumberFormatException is a subclass of it and would otherwise never get its own
            // message.
            deleteWanWifiResult.value = "WiFi ID格式错误，请输入数字"
        } catch (e: Exception) {
            // A null query command hits the !! and lands here as well.
            deleteWanWifiResult.value = "删除广域网WiFi异常: ${e.message}"
        }
    }

    /**
     * 启用FTP服务
     */
    fun enableFtpService(callback: ((Boolean, String) -> Unit)? = null) {
        // The callback may be null. It is passed on together with the FTP URL that the service
        // reports.
        aiGlassesService.enableFtpService(
            onResult = { isSuccess, errorMsg, ftpUrl ->
                this.onEnableFtpResult(this, callback, isSuccess, errorMsg, ftpUrl)
            }
        )
    }

    /**
     * 关闭FTP服务
     */
    fun disableFtpService(callback: ((Boolean, String) -> Unit)? = null) {
        aiGlassesService.disableFtpService(
            onResult = { isSuccess, errorMsg ->
                this.onDisableFtpResult(this, callback, isSuccess, errorMsg)
            }
        )
    }

    /**
     * 格式化设备配置信息
     */
    fun formatDeviceConfigText(event: AIGlassesDeviceConfigEvent, prefix: String): String {
        // The printed polarity differs between bits. Bits 12–15 and 18 show the entry when the bit
        // is 0, and bit 17 means supported when 0. Bits 0–2 have no such inversion.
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
        // An unknown version gets no label but is still printed in hex below.
        val versionLabel = when (hfVer) {
            0x01 -> " (v1 老平台兜底兼容)"
            0x02 -> " (v2 动态管控规范)"
            else -> ""
        }
        return buildString {
            append(prefix)
            append(":\n")
            // This hex is lowercase and unpadded (2 gives "0x2"). The per-item ids below are
            // uppercased (0x1f gives "0x1F").
            append("HF-Ver=0x${hfVer.toString(16)}$versionLabel\n")
            append("FeatureCount=${featureIds.size}")
            // With no ids, the count still prints as 0, followed by a placeholder instead of the
            // hex list.
            if (featureIds.isEmpty()) {
                append("\n(无首页入口)")
            } else {
                val hexList = featureIds.joinToString(", ") { formatFeatureId(it) }
                // The trailing newline plus each item's leading newline leaves one blank line
                // before the numbered list.
                append("\n十六进制: [$hexList]\n")
                // Items are numbered from 1.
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
        // Both null and unrecognised codecs are labelled as JPEG. Only unrecognised values also
        // show their raw hex.
        val liveCodecHex = when (event.liveCodec) {
            0 -> "0x00 JPEG"
            1 -> "0x01 H.264"
            null -> "缺省(按 JPEG)"
            else -> "0x${event.liveCodec!!.toString(16)} (未知，按 JPEG)"
        }
        // Any value other than 1 or 2 prints as "0x00". For example, 3 is shown as the push-link
        // mode, not as its own value.
        val otaXferHex = when (event.otaXfer) {
            1 -> "0x01 App下载+FTP"
            2 -> "0x02 杰理平台蓝牙OTA"
            else -> "0x00 推链接(设备自下载)"
        }
        // A null capability prints all three sub-flags as unsupported or silent. Otherwise, the
        // hex and the event's decoded flags are shown together.
        val liveCapHex = if (event.liveCap == null) {
            "缺省(直播录像:不支持, 伴音:无声, TCP信令:不支持)"
        } else {
            "0x${event.liveCap!!.toString(16)} (直播录像:${if (event.isLiveRecordingSupported) "支持" else "不支持"}, 伴音:${if (event.isLiveAudioSupported) "有声" else "无声"}, TCP信令:${if (event.isLiveTcpSignalSupported) "支持" else "不支持"})"
        }
        val liveTransHex = when (event.liveTrans) {
            0 -> "0x00 TCP"
            1 -> "0x01 UDP"
            null -> "缺省(按 TCP)"
            else -> "0x${event.liveTrans!!.toString(16)} (未知，按 TCP)"
        }
        // Unlike the other fields, skinId has no null branch, so it is formatted directly.
        val skinIdHex = when (event.skinId) {
            1 -> "0x01 (杰理专用皮)"
            0 -> "0x00 (默认皮)"
            else -> "0x${event.skinId.toString(16)} (未知预留)"
        }
        val liveProtoVerHex = when (event.liveProtoVer) {
            0 -> "0x00 V1 (5B头)"
            1 -> "0x01 V2 (统一6B头)"
            null -> "缺省(按 V1 5B头)"
            else -> "0x${event.liveProtoVer!!.toString(16)} (未知，按 V1)"
        }
        // The image parameters share one comma-separated line, and each protocol field gets its
        // own line.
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
}
