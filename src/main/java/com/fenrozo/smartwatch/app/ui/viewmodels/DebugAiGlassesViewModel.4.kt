package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanSwitchStatusEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel

open class DebugAiGlassesViewModel: AiGlassesBaseViewModel() {

    private val videoDurationResult = MutableLiveData<String>()
    private val volumeControlResult = MutableLiveData<String>()
    private val wifiSwitchResult = MutableLiveData<String>()
    private val lightLeakageSwitchResult = MutableLiveData<String>()
    private val wanStatusResult = MutableLiveData<String>()
    /**
     * Holds WAN switch results apart from wanStatusResult, so a switch result never overwrites a
     * WAN connection result.
     */
    private val wanStatusResult2 = MutableLiveData<String>()
    private val voiceToneResult = MutableLiveData<String>()
    private val aiVolumeResult = MutableLiveData<String>()// 设置AI音量结果
    private val otherVolumeResult = MutableLiveData<String>()// 设置其他音量结果
    private val aiVoiceSwitchResult = MutableLiveData<String>()// 设置AI语音开关结果
    private val otaStatusResult = MutableLiveData<String>()// 正式升级OTA状态结果
    private val resolutionResult = MutableLiveData<String>()// 分辨率结果
    private val qualityResult = MutableLiveData<String>()// 画质结果
    private val voiceLinkPriorityResult = MutableLiveData<String>()// 语音链路优先级结果
    private val userLoginInfoResult = MutableLiveData<String>()// 用户登录信息
    private val setLivePrefResult = MutableLiveData<String>()// 组合音视频流参数设置结果
    private val setAppActiveResult = MutableLiveData<String>()// SET 0x17 App 前后台结果
    private val mediaCaptureResult = MutableLiveData<String>()// SET 0x16 拍照/录像控制结果

    /**
     * WiFi开关设置成功
     */
    private fun onWifiSwitchSuccess(event: AIGlassesLanStatusEvent, onResult: ((Boolean, Boolean, String?) -> Unit)?) {
        val statusText = if (event.isEnabled) "已开启" else "未开启"
        wifiSwitchResult.value = "设置WIFI开关成功，当前状态: $statusText"
        // Callbacks take (success, enabled, error). On success, enabled is the state reported by
        // the device event; the timeout and error paths pass back the requested value instead.
        onResult?.invoke(true, event.isEnabled, null)
    }

    /**
     * WiFi开关设置超时
     */
    private fun setWifiSwitchTimeout(enabled: Boolean, onResult: ((Boolean, Boolean, String?) -> Unit)?) {
        wifiSwitchResult.value= "设置WIFI开关超时"
        // The device did not answer in time, so enabled echoes the request and does not confirm
        // the actual switch state.
        onResult?.invoke(false, enabled, "设置超时")
    }

    /**
     * WiFi开关设置错误
     */
    private fun setWifiSwitchError(enabled: Boolean, error: String, onResult: ((Boolean, Boolean, String?) -> Unit)?) {
        wifiSwitchResult.value = "设置WIFI开关失败: $error"
        onResult?.invoke(false, enabled, error)
    }

    /**
     * 广域网 WiFi 设置完成
     */
    private fun onWanSettingEvent(event: AIGlassesWanStatusEvent) {

        when (event.status) {
            // Only CONNECTED counts as success; every other status is shown as a failure with its
            // own reason.
            AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED -> {
                wanStatusResult.value = "设置广域网WiFi成功: ${event.status.description}"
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
        wanStatusResult.value = "设置广域网WiFi超时"
    }

    /**
     * 广域网 WiFi 设置错误
     */
    private fun onWanSettingError(error: String) {
        wanStatusResult.value = "设置广域网WiFi失败: $error"
    }

    /**
     * 设置语音链路优先级（偏好）回调。
     */
    private fun onVoiceLinkPrioritySet(preferBle: Boolean, isSuccess: Boolean, errorMsg: String?) {
        if (isSuccess) {
            val label = if (preferBle) "优先蓝牙" else "优先 WiFi"
            voiceLinkPriorityResult.value = "设置成功: $label"
        } else {
            // A missing error message is shown as 未知错误 rather than as an empty reason.
            voiceLinkPriorityResult.value = "设置失败: ${errorMsg ?: "未知错误"}"
        }
    }

    /**
     * 处理 WAN 开关设置错误
     */
    private fun onWanSwitchError(onResult: ((Boolean, Boolean, String?) -> Unit)?, enabled: Boolean, errorMessage: String) {
        wanStatusResult2.value = "设置广域网WIFI开关失败: $errorMessage"
        onResult?.invoke(false, enabled, errorMessage)
    }

    /**
     * 处理 WAN 开关设置超时
     */
    private fun onWanSwitchTimeout(onResult: ((Boolean, Boolean, String?) -> Unit)?, enabled: Boolean) {
        wanStatusResult2.value = "设置广域网WIFI开关超时"
        onResult?.invoke(false, enabled, "设置超时")
    }

    /**
     * 处理 WAN 开关设置结果
     */
    private fun onWanSwitchEvent(
        eventSwitch: AIGlassesWanSwitchStatusEvent,
        onResult: ((Boolean, Boolean, String?) -> Unit)?
    ) {
        val statusText = if (eventSwitch.isEnabled) "已开启" else "已关闭"
        wanStatusResult2.value = "设置广域网WIFI开关成功，当前状态: $statusText"
        onResult?.invoke(true, eventSwitch.isEnabled, null)
    }

    /**
     * 设置组合音视频流参数回调，成功后重新查询通用设备参数。
     *
     * @param codecName 音频编码格式名称
     * @param transName 音频传输格式名称
     */
    private fun onLivePrefSet(codecName: String, transName: String, model: DebugAiGlassesViewModel, function: ((Boolean, String?) -> Unit)?, isSuccess: Boolean, errorMsg: String?) {
        // postValue is used here so the result can be written from any thread; several posts
        // before the main thread runs keep only the last text. The value calls elsewhere in this
        // class must run on the main thread.
        setLivePrefResult.postValue(if (isSuccess) "SET 0x20 成功: Codec=$codecName, Trans=$transName (ACK=0x01)" else "SET 0x20 失败: ${errorMsg?:"未知错误"}")
        function?.invoke(isSuccess, errorMsg)
        if (isSuccess) {
            // Re-query only after a successful set and after the caller's callback has run, so the
            // general device parameters read back include the new codec and transfer settings.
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
        // The reason byte prints as signed decimal, so a raw 0x80 shows as reason=-128.
        val order = if (isActive) "激活(Active=1, reason=$reason)" else "取消激活(Active=0, reason=$reason)"
        setAppActiveResult.postValue(if (isSuccess) "SET 0x17 $order 成功" else "SET 0x17 $order 失败: ${errorMsg ?: "未知错误"}")
        onResult?.invoke(isSuccess, errorMsg)
    }

    /**
     * 设置录制时长回调
     */
    private fun onVideoRecordingDurationSet(model: DebugAiGlassesViewModel, isSuccess: Boolean, errorMsg: String?) {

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
        if (isSuccess) {
            lightLeakageSwitchResult.value = "设置佩戴检测成功"
            // Both branches report the requested enabled value, since this callback carries no
            // state read back from the device.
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
        if (otaStatusEvent != null) {
            // This when is an expression, so every OtaStatus value needs a branch; a new status
            // will not compile until it gets one.
            val status = when (otaStatusEvent) {
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOADING -> "OTA文件下载中/传输中"
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_COMPLETED -> "OTA投递完成"
                AIGlassesOtaStatusEvent.OtaStatus.DOWNLOAD_FAILED -> "OTA失败"
                AIGlassesOtaStatusEvent.OtaStatus.VERIFY_FAILED -> "OTA校验失败"
            }
            // Writes the OTA text to the model passed in, not to this instance. A null status
            // posts no text, but the callback below still receives the null.
            model.otaStatusResult.postValue("正式升级($title): ${status}")
        }
        onCallback?.invoke(otaStatusEvent)
    }

    /**
     * 设置AI音量回调
     */
    private fun onAiVolumeSet(model: DebugAiGlassesViewModel, onAiResult: ((Boolean, String?) -> Unit)?, isSuccess: Boolean, errorMsg: String?) {
        if (isSuccess) {
            aiVolumeResult.setValue("设置AI音量成功")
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
        if (isSuccess) {
            // Width and height are the requested values echoed in the text, e.g. 1920x1080; they
            // are not read back from the device.
            resolutionResult.setValue("设置分辨率成功: ${width}x${height}")
        } else {
            resolutionResult.setValue("设置分辨率失败: $errorMsg")
        }
    }

    /**
     * 设置画质回调
     */
    private fun onQualitySet(model: DebugAiGlassesViewModel, quality: String, isSuccess: Boolean, errorMsg: String?) {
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
        if (isSuccess) {
            // The user ID is shown only on success; a failure shows just the error message.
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
        // Success here means only that the device acknowledged the stop command; the text asks the
        // reader to wait for GET 0x21 to report done and then idle.
        mediaCaptureResult.postValue(
            if (isSuccess) "SET 0x16 停止已发送（ACK 成功；等待 GET 0x21 done→idle）"
            else "SET 0x16 停止失败: ${errorMsg ?: "未知错误"}"
        )
    }

}
