package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.filetransfer.model.GetResponseCallback
import com.fenrozo.filetransfer.service.FileTransferProtocol
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.service.AiVoiceManager
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordItem
import com.fenrozo.smartwatch.app.ui.activities.debug.DeviceVoiceRecordManager

class DebugAiGlassesViewModel : AiGlassesBaseViewModel() {

    val ftpDiagnosticResult = MutableLiveData<String>()
    private val otaStatusResult = MutableLiveData<String>()
    private val deviceConfigResult = MutableLiveData<String>()
    private val mediaCaptureResult = MutableLiveData<String>()
    private val lastDeviceConfigEvent = MutableLiveData<AIGlassesDeviceConfigEvent?>()

    fun setVoiceTone(voiceTone: String, callback: ((Boolean, String) -> Unit)?) {
        // The !! throws if the builder returns null, so no write is attempted.
        val cmd = SendData.getAiGlassesVoiceToneSetting(voiceTone)!!
        // A null error is passed to the callback as an empty string.
        writeData(data = cmd, description = "设置语音音色") { success, error -> callback?.invoke(success, error ?: "") }
    }

    fun setVoiceTonePureLocalMock(pureLocal: Boolean) {
        CurrentDevicePreferenceHelper.setVoiceTonePureLocal(pureLocal)
        val baseConfig = lastDeviceConfigEvent.value
        val updatedConfig = if (baseConfig != null) {
            // The constructor is positional, so argument order must match the event's field order.
            // Every field is copied from the last config except the twelfth, which becomes
            // pureLocal; the mode label below calls it bit 11.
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
            // With no config received yet, fixed defaults are used and only pureLocal comes from
            // the caller.
            AIGlassesDeviceConfigEvent(
                false, false, false, false, false, false, false, false, false, false, false,
                pureLocal, true, true, true, true, false, true
            )
        }
        // postValue applies later on the main thread, so reading lastDeviceConfigEvent.value
        // straight after this may still return the previous config. The setValue call below must
        // itself run on the main thread.
        lastDeviceConfigEvent.postValue(updatedConfig)
        val modeStr = if (pureLocal) "纯本地托管 (位11=1，免ACK)" else "设备联动 (位11=0，需0x07 ACK)"
        deviceConfigResult.value = "本地Mock修改音色管理模式为: $modeStr\n" + formatDeviceConfigText(updatedConfig, "当前设备配置信息")
    }

    fun setVoiceWakeSettingVisibleMock(visible: Boolean) {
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
            // Same defaults as the pure-local fallback, except that the sixteenth argument is
            // visible and pure-local is false.
            AIGlassesDeviceConfigEvent(
                false, false, false, false, false, false, false, false, false, false, false,
                false, true, true, true, visible, false, true
            )
        }
        lastDeviceConfigEvent.postValue(updatedConfig)
        // The flag is inverted on the wire: visible means bit 15 = 0, hidden means bit 15 = 1.
        val visibilityStr = if (visible) "展示 (位15=0)" else "隐藏 (位15=1)"
        deviceConfigResult.value = "本地Mock修改语音唤醒入口显隐为: $visibilityStr\n" + formatDeviceConfigText(updatedConfig, "当前设备配置信息")
    }

    fun setVolumeControlMode(mode: Byte) {
        val cmd = SendData.getAiGlassesVolumeControlMode(mode)!!
        writeData(data = cmd, description = "设置音量控制模式") { success, error -> }
    }

    fun setWanSetting(ssid: String, pass: String) {
        val cmd = SendData.getAiGlassesWanSetting(ssid, pass)!!
        writeDataWithEvent(
            cmd = cmd,
            eventClass = AIGlassesWanStatusEvent::class.java,
            timeoutMs = 10000L,
            onSuccess = { event ->
            },
            onTimeout = {
            },
            onUnexpectedError = { error ->
            }
        )
    }

    fun setWanSwitch(enable: Boolean, callback: ((Boolean, Boolean, String) -> Unit)?) {
        // This is the same command builder setWifiSwitch uses. 0x03 and 0x02 select the WAN
        // switch, and the reply is awaited as AIGlassesWanSwitchStatusEvent.
        val cmd = SendData.getAiGlassesWifiSwitchControl(if (enable) 0x03.toByte() else 0x02.toByte())!!
        writeDataWithEvent(
            cmd = cmd,
            eventClass = AIGlassesWanSwitchStatusEvent::class.java,
            onSuccess = { event -> callback?.invoke(true, event.isSuccess(), event.getErrorMessage() ?: "") },
            onTimeout = { callback?.invoke(false, false, "超时") },
            onUnexpectedError = { error -> callback?.invoke(false, false, error) }
        )
    }

    fun setWifiSwitch(enable: Boolean, callback: ((Boolean, Boolean, String) -> Unit)?) {
        // 0x01 and 0x00 select the LAN switch, so the reply is awaited as AIGlassesLanStatusEvent
        // instead.
        val cmd = SendData.getAiGlassesWifiSwitchControl(if (enable) 0x01.toByte() else 0x00.toByte())!!
        writeDataWithEvent(
            cmd = cmd,
            eventClass = AIGlassesLanStatusEvent::class.java,
            onSuccess = { event ->
                callback?.invoke(true, event.isSuccess(), event.getErrorMessage() ?: "")
            },
            onTimeout = { callback?.invoke(false, false, "超时") },
            onUnexpectedError = { error ->
                callback?.invoke(false, false, error)
            }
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
        val otaXfer = PreferenceHelper.getDeviceOtaXfer(macAddress)
        // Any value other than 1 or 2, including 0, falls back to the device downloading from the
        // pushed link.
        val modeDesc = when (otaXfer) {
            1 -> "App下载+FTP"
            2 -> "杰理平台蓝牙OTA"
            else -> "推链接(设备自下载)"
        }
        // toString(16) does not pad, so otaXfer 2 is shown as "0x2".
        otaStatusResult.postValue("正式升级: OtaXfer=0x${otaXfer.toString(16)} → $modeDesc\n开始升级…")
        wifiViewModel.sendOTAUpgradeRequest(targetVersion, downloadUrl, macAddress, deviceName) { status ->
            otaStatusResult.postValue("OTA升级模式: $modeDesc\n状态: ${status}")
            onStatusUpdate?.invoke(status)
        }
    }

    fun stopMediaCapture() {
        val config = lastDeviceConfigEvent.value
        // A null config, meaning no device config has been received, is blocked just like bit 6 =
        // 0.
        if (config != null && config.mediaCaptureSupported) {
            aiGlassesService.stopMediaCapture { success, error ->
            }
        } else {
            mediaCaptureResult.postValue("设备未声明多媒体采集能力（位6=0），已拦截停止")
        }
    }

    fun testFtpGetFile(fileName: String) {
        val trimmedName = fileName.trim()
        if (trimmedName.isEmpty()) {
            ftpDiagnosticResult.postValue("⚠️ 请先输入要测试请求的文件名（例如 UPH_0.JPG）")
            return
        }

        val fileTransferProtocol: FileTransferProtocol = AiVoiceManager.protocol
        ftpDiagnosticResult.postValue("⏳ 正在下发 GET (0x30) 请求文件: \"$trimmedName\" ...\n（等待设备响应，超时时间 5 秒）")
        
        // The callback is registered before get() is sent, so a response arriving quickly is still
        // delivered.
        fileTransferProtocol.setGetResponseCallback(object : GetResponseCallback {
            override fun onGetAccepted(fileSize: Long, fileType: Byte) {
                // The mask stops sign extension: byte 0xC8 is -56, and without it "%02X" would
                // print FFFFFFC8 instead of C8.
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

        // The local copy goes under /sdcard/Download with the same name as the remote file.
        fileTransferProtocol.get(trimmedName, "/sdcard/Download/$trimmedName")
    }

    fun togglePlayAudioRecord(item: DeviceVoiceRecordItem) {
        // The list is reloaded in the completion callback so the play state resets when playback
        // ends.
        DeviceVoiceRecordManager.togglePlay(item.file) {
            loadAudioRecords()
        }
        // It is also reloaded at once so the list shows the new play state immediately.
        loadAudioRecords()
    }

    fun unbindCurrentDevice(callback: ((Boolean, String?) -> Unit)?) {
        launchIO {
            try {
                val mac = getCurrentDeviceMac()
                if (mac != null) {
                    aiGlassesService.unbindDevice(mac) { success, msg ->
                        if (success) {
                            callback?.invoke(true, "当前设备解绑成功")
                        } else {
                            callback?.invoke(false, msg ?: "解绑失败")
                        }
                    }
                } else {
                    // When there is no current device mac, the callback reports failure and no
                    // unbind request is sent.
                    callback?.invoke(false, "没有当前设备")
                }
            } catch (e: Exception) {
                callback?.invoke(false, "解绑操作异常: ${e.message}")
            }
        }
    }
}
