/*
 * Gives the app one callback-based interface for querying and changing settings on a pair of AI
 * glasses, and for unbinding them. Almost every method builds a command with SendData and hands it
 * to the injected AiGlassesCommunication. Query methods use writeDataWithEvent, pairing the
 * request with the EventBus event class expected in reply, and turn the reply into a plain value.
 * Setting methods mostly use writeData and report only whether the write succeeded. Unbinding
 * listens on EventBus for a GATT status change and runs a 600 ms timer; whichever of the write
 * result, the disconnect event or the timer comes first clears the local binding, and it does so
 * only once. The only mutable state outside a single call is the debounce timestamp for the
 * media-capture status query.
 */
package com.fenrozo.smartwatch.app.service

import com.fenrozo.mywatch.sdk.mybluetoothlib.GadgetsBleManager
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.ByteUtil
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCaptureAction
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVoiceSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAiVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesAudioCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBRConnectionStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBatchExportInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesBleGattConnectionStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesFtpEnableEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesGeneralDeviceParamsEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesHomeFeaturesEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesLanguageEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtaStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesOtherVolumeEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPassthroughResultEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoCountEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesPhotoPostProcessingCapabilityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesQualityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesRemoveSleepEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesResolutionEvent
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
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfo
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanWifiInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiHotspot
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiSwitchEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.ProductInfoEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.sdk.SDKCmdManager
import com.blankj.utilcode.util.StringUtils
import com.fenrozo.smartwatch.app.R
import com.fenrozo.smartwatch.app.logging.AppLog
import com.fenrozo.smartwatch.app.sp.PreferenceHelper
import com.fenrozo.smartwatch.bluetoothlib.BleDeviceManager
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority
import java.nio.charset.StandardCharsets
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * Holds no connection state of its own: every method reads the current device, connection state
 * and transport from communication. The exceptions are setMediaCaptureActionOnce, which writes
 * through GadgetsBleManager directly, and the version reads, which go through BleDeviceManager.
 */
class AiGlassesService(
    private val communication: AiGlassesCommunication
) {
    /**
     * Log tag for this class; finishUnbind also reads it through its service parameter when it
     * logs the trigger reason.
     */
    internal val tag = "AiGlassesService"
    
    /**
     * 1. queryDeviceConfigInfo - 查询设备配置信息
     */
    fun queryDeviceConfigInfo(callback: (AIGlassesDeviceConfigEvent?) -> Unit) {
        // Waits up to 10000 ms for AIGlassesDeviceConfigEvent, and no retry count is passed. The
        // raw event is handed back unchanged. A timeout and an error both produce null, so the
        // caller cannot tell them apart, and retries are not reported because onRetry is empty.
        val data = SendData.getQueryAiGlassesDeviceConfigInfo()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesDeviceConfigEvent::class.java,
            timeoutMs = 10000,
            description = "查询设备配置信息",
            onSuccess = { event: AIGlassesDeviceConfigEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 2. queryGeneralDeviceParams - 查询通用设备参数
     */
    fun queryGeneralDeviceParams(callback: (AIGlassesGeneralDeviceParamsEvent?) -> Unit) {
        // Same pattern as the config query, but it passes retryCount 1 with a 1000 ms
        // retryDelayMs. A timeout or error still collapses to null for the caller.
        val data = SendData.getQueryAiGlassesGeneralDeviceParams()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesGeneralDeviceParamsEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            onSuccess = { event: AIGlassesGeneralDeviceParamsEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 3. queryStorageSpace - 查询眼镜剩余空间
     */
    fun queryStorageSpace(callback: (Pair<String, Int>?) -> Unit) {
        // Returns the used space as a formatted megabyte string and the total as a whole number of
        // megabytes, or null on timeout or error.
        val data = SendData.getQueryAiGlassesStorageSpace()
        // Example: usedSpace 1572864 bytes gives 1.5 MB, formatted as "1.5", or "1,5" in a locale
        // that uses a decimal comma, because Locale.getDefault() is used. totalSpace 33554431
        // bytes gives 31, since toInt drops the fraction of 31.99 MB. The two halves of the Pair
        // therefore differ in both type and precision.
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesStorageSpaceEvent::class.java,
            timeoutMs = 5000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询眼镜剩余空间",
            onSuccess = { event: AIGlassesStorageSpaceEvent ->
                // 单位转换：Byte -> MB
                val usedMB = String.format(Locale.getDefault(), "%.1f", event.usedSpace / 1024.0 / 1024.0)
                val totalMB = (event.totalSpace / 1024 / 1024).toInt()
                callback.invoke(Pair(usedMB, totalMB))
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 4. clearData - 清除眼镜数据
     */
    fun clearData(callback: (Boolean) -> Unit) {
        // The error text from writeData is dropped here, so the caller learns only success or
        // failure. The 1000 passed as interval is forwarded as is.
        val data = SendData.getAiGlassesDataClear()
        communication.writeData(
            data = data,
            interval = 1000,
            description = "清除眼镜数据",
            onResult = { success, error ->
                if (success) {
                    callback.invoke(true)
                } else {
                    callback.invoke(false)
                }
            }
        )
    }

    /**
     * 5. factoryReset - 恢复出厂设置
     */
    fun factoryReset(callback: (Boolean) -> Unit) {
        // Same shape as the boolean clearData, but it sends the device reset command built by
        // SendData.getResetDevice.
        val data = SendData.getResetDevice()
        communication.writeData(
            data = data,
            interval = 1000,
            description = "恢复出厂设置",
            onResult = { success, error ->
                if (success) {
                    callback.invoke(true)
                } else {
                    callback.invoke(false)
                }
            }
        )
    }
    
    /**
     * 5.1 clearData - 清除眼镜数据（带原因回调）
     * 
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun clearData(callback: ((success: Boolean, error: String?) -> Unit)? = null) {
        // Overload of clearData whose callback also receives the error text. A call with no
        // argument resolves here, because the other overload requires a callback. A null callback
        // still sends the command and ignores the result.
        val data = SendData.getAiGlassesDataClear()
        communication.writeData(
            data = data,
            interval = 1000,
            description = "清除眼镜数据(带原因回调)",
            onResult = { success: Boolean, error: String? ->
                callback?.invoke(success, error)
            }
        )
    }
    
    /**
     * 5.2 factoryReset - 恢复出厂设置（带原因回调）
     * 
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun factoryReset(callback: ((success: Boolean, error: String?) -> Unit)? = null) {
        // Two-argument counterpart of factoryReset. Passing no callback sends the reset command
        // without reporting anything back.
        val data = SendData.getResetDevice()
        communication.writeData(
            data = data,
            interval = 1000,
            description = "恢复出厂设置(带原因回调)",
            onResult = { success: Boolean, error: String? ->
                callback?.invoke(success, error)
            }
        )
    }

    /**
     * 6. queryPhotoCount - 查询照片张数
     */
    fun queryPhotoCount(callback: (Int?) -> Unit) {
        // Only success and timeout handlers are passed here, so an error path reaches the caller
        // only if writeDataWithEvent routes it to one of those. No timeout or retry values are
        // given, so communication's defaults apply.
        val data = SendData.getQueryAiGlassesPhotoCount()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesPhotoCountEvent::class.java,
            description = "查询照片张数",
            onSuccess = { event: AIGlassesPhotoCountEvent ->
                callback.invoke(event.count)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }

    /**
     * 7. queryVideoCount - 查询录像个数
     */
    fun queryVideoCount(callback: (Int?) -> Unit) {
        // Mirrors queryPhotoCount for videos: it takes the event's count on success and gives null
        // on timeout, with no error handler passed.
        val data = SendData.getQueryAiGlassesVideoCount()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesVideoCountEvent::class.java,
            description = "查询录像个数",
            onSuccess = { event: AIGlassesVideoCountEvent ->
                callback.invoke(event.count)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }

    /**
     * 8. queryAudioCount - 查询录音个数
     */
    fun queryAudioCount(callback: (Int?) -> Unit) {
        // Mirrors queryPhotoCount for audio recordings, using AIGlassesAudioCountEvent.
        val data = SendData.getQueryAiGlassesAudioCount()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesAudioCountEvent::class.java,
            description = "查询录音个数",
            onSuccess = { event: AIGlassesAudioCountEvent ->
                callback.invoke(event.count)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }

    /**
     * 9. queryQuality - 查询当前录像画质
     */
    fun queryQuality(callback: (Int?) -> Unit) {
        // Returns the event's quality value as it arrives, with no range check or mapping. A 10000
        // ms timeout and one retry after 1000 ms are requested.
        val data = SendData.getQueryAiGlassesQuality()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesQualityEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询当前录像画质",
            onSuccess = { event: AIGlassesQualityEvent ->
                callback.invoke(event.quality)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 10. queryResolution - 查询当前录像分辨率
     */
    fun queryResolution(callback: (Pair<Int, Int>?) -> Unit) {
        // The Pair is ordered (width, height), the same order setResolution takes its arguments
        // in.
        val data = SendData.getQueryAiGlassesResolution()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesResolutionEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询当前录像分辨率",
            onSuccess = { event: AIGlassesResolutionEvent ->
                callback.invoke(Pair(event.width, event.height))
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 11. queryScannedWifiHotspots - 查询设备端扫描到的WiFi热点列表
     */
    fun queryScannedWifiHotspots(callback: ((List<AIGlassesWifiHotspot>?) -> Unit)? = null) {
        // The callback is nullable. Passing none still sends the query, and the hotspot list is
        // discarded when it arrives. A timeout gives null, which is distinct from an empty list
        // reported by the device.
        val data = SendData.getQueryAiGlassesScannedWifiHotspots()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesScannedWifiHotspotsEvent::class.java,
            timeoutMs = 10000,
            description = "查询设备端扫描到的WiFi热点",
            onSuccess = { event: AIGlassesScannedWifiHotspotsEvent ->
                callback?.invoke(event.wifiHotspots)
            },
            onTimeout = {
                callback?.invoke(null)
            }
        )
    }

    /**
     * 12. queryTouchMapping - 查询触控映射树
     */
    fun queryTouchMapping(callback: (AIGlassesTouchMappingEvent?) -> Unit) {
        // Hands back the whole touch-mapping event rather than extracting fields, so callers walk
        // the tree themselves.
        val data = SendData.getQueryAiGlassesTouchMapping()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesTouchMappingEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询触控映射树",
            onSuccess = { event: AIGlassesTouchMappingEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 13. queryVideoRecordingDuration - 查询视频录制时长
     */
    fun queryVideoRecordingDuration(callback: (Int?) -> Unit) {
        // Uses a shorter 5000 ms timeout than the other parameter queries. The duration is passed
        // through in whatever unit the event carries.
        val data = SendData.getQueryAiGlassesVideoRecordingDuration()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesVideoDurationEvent::class.java,
            timeoutMs = 5000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询视频录制时长",
            onSuccess = { event: AIGlassesVideoDurationEvent ->
                callback.invoke(event.duration)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 14. queryHomeFeatures - 查询首页功能能力
     */
    fun queryHomeFeatures(callback: (AIGlassesHomeFeaturesEvent?) -> Unit) {
        // Same 10000 ms, one-retry pattern as the other capability queries, and it returns the raw
        // event.
        val data = SendData.getQueryAiGlassesHomeFeatures()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesHomeFeaturesEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询首页功能能力",
            onSuccess = { event: AIGlassesHomeFeaturesEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 15. queryWifiSwitchControl - 查询WiFi开关控制
     */
    fun queryWifiSwitchControl(callback: (Boolean?) -> Unit) {
        // Reads isEnabled from AIGlassesWifiSwitchEvent. Null means the query did not complete,
        // not that the switch is off.
        val data = SendData.getQueryAiGlassesWifiSwitchControl()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWifiSwitchEvent::class.java,
            timeoutMs = 5000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询WiFi开关控制",
            onSuccess = { event: AIGlassesWifiSwitchEvent ->
                callback.invoke(event.isEnabled)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 16. queryVoiceLinkPriority - 查询语音通话链路优先状态
     */
    fun queryVoiceLinkPriority(callback: (AIGlassesVoiceLinkPriorityEvent?) -> Unit) {
        // No retry count is passed, unlike the neighbouring queries. A timeout and an error both
        // give null.
        val data = SendData.getQueryAiGlassesVoiceLinkPriority()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesVoiceLinkPriorityEvent::class.java,
            timeoutMs = 10000,
            description = "查询语音通话链路优先状态",
            onSuccess = { event: AIGlassesVoiceLinkPriorityEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 17. queryRemoveSleepSwitch - 查询摘下休眠开关
     * @param callback 返回结果，true=开启，false=关闭
     */
    fun queryRemoveSleepSwitch(callback: (Boolean) -> Unit) {
        // A timeout or error is reported as false, the same value as a disabled switch, so callers
        // cannot tell a failed query from an "off" reply.
        val data = SendData.getQueryAiGlassesRemoveSleepSwitch()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesRemoveSleepEvent::class.java,
            timeoutMs = 5000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询摘下休眠开关",
            onSuccess = { event: AIGlassesRemoveSleepEvent ->
                callback.invoke(event.isEnabled)
            },
            onTimeout = {
                callback.invoke(false)
            },
            onError = { error ->
                callback.invoke(false)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 18. queryLanStatus - 查询局域网(LAN)状态
     */
    fun queryLanStatus(callback: (Boolean?) -> Unit) {
        // Returns the LAN switch state from AIGlassesLanStatusEvent. setWifiSwitch also waits for
        // this same event type as its reply.
        val data = SendData.getQueryAiGlassesLanStatus()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesLanStatusEvent::class.java,
            description = "查询局域网状态",
            onSuccess = { event: AIGlassesLanStatusEvent ->
                callback.invoke(event.isEnabled)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 19. queryWanSwitchStatus - 查询广域网开关状态
     */
    fun queryWanSwitchStatus(callback: (Boolean) -> Unit) {
        // As with queryRemoveSleepSwitch, a timeout is reported as false, indistinguishable from a
        // disabled WAN switch.
        val data = SendData.getQueryAiGlassesWanSwitchStatus()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanSwitchStatusEvent::class.java,
            description = "查询广域网开关状态",
            onSuccess = { event: AIGlassesWanSwitchStatusEvent ->
                callback.invoke(event.isEnabled)
            },
            onTimeout = {
                callback.invoke(false)
            }
        )
    }
    
    /**
     * 20. queryWanList - 查询广域网列表（WiFi列表）
     */
    fun queryWanList(callback: (List<AIGlassesWanWifiInfo>?) -> Unit) {
        // Requests up to three retries spaced 3000 ms apart, the most retries of any list query
        // here. The device's list is passed back unchanged.
        val data = SendData.getQueryAiGlassesWanList()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanListEvent::class.java,
            retryCount = 3,
            retryDelayMs = 3000,
            description = "查询广域网列表",
            onSuccess = { event: AIGlassesWanListEvent ->
                callback.invoke(event.wifiList)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 21. queryWanConnectionStatus - 查询广域网连接状态
     */
    fun queryWanConnectionStatus(callback: (Boolean?) -> Unit) {
        // Returns isConnected from AIGlassesWanStatusEvent. disconnectWifi and setWanSetting wait
        // on the same event type but read its status enum instead.
        val data = SendData.getQueryAiGlassesWanConnectionStatus()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanStatusEvent::class.java,
            description = "查询广域网连接状态",
            onSuccess = { event: AIGlassesWanStatusEvent ->
                callback.invoke(event.isConnected)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 22. queryLanWifiInfo - 查询局域网WiFi信息
     */
    fun queryLanWifiInfo(callback: (Pair<String?, String?>?) -> Unit) {
        // The Pair is (ssid, password). Either field may be null inside a non-null Pair, while the
        // whole Pair is null only on timeout.
        val data = SendData.getQueryAiGlassesLanWifiInfo()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesLanInfoEvent::class.java,
            description = "查询局域网wifi信息",
            onSuccess = { event: AIGlassesLanInfoEvent ->
                callback.invoke(Pair(event.ssid, event.password))
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 23. queryWanWifiInfo - 查询广域网已连接的WiFi信息
     */
    fun queryWanWifiInfo(callback: (Pair<String?, String?>?) -> Unit) {
        // Same (ssid, password) shape as queryLanWifiInfo, but it queries the connected WAN
        // network with a 5000 ms timeout.
        val data = SendData.getQueryAiGlassesConnectedWanWifiInfo()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanWifiInfoEvent::class.java,
            timeoutMs = 5000,
            description = "查询广域网已连接的WiFi信息",
            onSuccess = { event: AIGlassesWanWifiInfoEvent ->
                callback.invoke(Pair(event.ssid, event.password))
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 获取产品信息
     */
    fun queryProductInfo(callback: (ProductInfoEvent?) -> Unit) {
        // This is the only query whose command comes from SDKCmdManager rather than SendData. It
        // still waits for a ProductInfoEvent through writeDataWithEvent.
        val data = SDKCmdManager.getProductInfo()
        communication.writeDataWithEvent(
            data = data,
            eventType = ProductInfoEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "获取产品信息(0x15)",
            onSuccess = { event: ProductInfoEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 查询当前语音音色
     */
    fun queryVoiceTone(callback: (String?) -> Unit) {
        // Returns the tone string carried by the event. setVoiceTone accepts a string of the same
        // kind.
        val data = SendData.getQueryAiGlassesVoiceTone()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesVoiceToneEvent::class.java,
            description = "查询语音音色",
            onSuccess = { event: AIGlassesVoiceToneEvent ->
                callback.invoke(event.voiceTone)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 查询眼镜当前语言
     */
    fun queryAiGlassesLanguage(callback: (String?) -> Unit) {
        // Returns the event's languageCode as it arrives, matching what setAiGlassesLanguage
        // sends.
        val data = SendData.getQueryAiGlassesLanguage()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesLanguageEvent::class.java,
            description = "查询当前语言",
            onSuccess = { event: AIGlassesLanguageEvent ->
                callback.invoke(event.languageCode)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 查询AI音量
     */
    fun queryAiVolume(callback: (Int?) -> Unit) {
        // Reads volume from AIGlassesAiVolumeEvent. null means timeout, not zero volume.
        val data = SendData.getQueryAiGlassesAiVolume()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesAiVolumeEvent::class.java,
            description = "查询AI音量",
            onSuccess = { event: AIGlassesAiVolumeEvent ->
                callback.invoke(event.volume)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 查询其他音量
     */
    fun queryOtherVolume(callback: (Int?) -> Unit) {
        // Same as queryAiVolume, but for the separate "other" volume event.
        val data = SendData.getQueryAiGlassesOtherVolume()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesOtherVolumeEvent::class.java,
            description = "查询其他音量",
            onSuccess = { event: AIGlassesOtherVolumeEvent ->
                callback.invoke(event.volume)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 查询AI语音开关
     */
    fun queryAiVoiceSwitch(callback: (Boolean?) -> Unit) {
        // Uses a 5000 ms timeout with no retries; only success and timeout reach the callback.
        val data = SendData.getQueryAiGlassesAiVoiceSwitch()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesAiVoiceSwitchEvent::class.java,
            timeoutMs = 5000,
            description = "查询AI语音开关",
            onSuccess = { event: AIGlassesAiVoiceSwitchEvent ->
                callback.invoke(event.isEnabled)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 29. queryOtaStatus - 查询OTA升级状态
     */
    fun queryOtaStatus(callback: (AIGlassesOtaStatusEvent.OtaStatus?) -> Unit) {
        // Passes retryCount 2, one more than the other status queries, and returns only the status
        // part of the event.
        val data = SendData.getQueryAiGlassesOtaStatus()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesOtaStatusEvent::class.java,
            timeoutMs = 10000,
            retryCount = 2,
            retryDelayMs = 1000,
            description = "查询OTA升级状态",
            onSuccess = { event: AIGlassesOtaStatusEvent ->
                callback.invoke(event.status)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 33. queryPassthroughResult - 查询透传指令执行结果
     */
    fun queryPassthroughResult(callback: (AIGlassesPassthroughResultEvent?) -> Unit) {
        // Returns the whole passthrough-result event. This query is independent of
        // sendMultimodalPassthrough, whose callback reports only whether the write succeeded.
        val data = SendData.getQueryAiGlassesPassthroughResult()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesPassthroughResultEvent::class.java,
            timeoutMs = 10000,
            description = "查询透传指令执行结果",
            onSuccess = { event: AIGlassesPassthroughResultEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 34. queryPhotoPostProcessingCapability - 查询照片导出后处理能力
     */
    fun queryPhotoPostProcessingCapability(callback: (AIGlassesPhotoPostProcessingCapabilityEvent?) -> Unit) {
        // Returns the raw capability event, with the 10000 ms timeout and one retry used by the
        // other capability queries.
        val data = SendData.getQueryAiGlassesPhotoPostProcessingCapability()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesPhotoPostProcessingCapabilityEvent::class.java,
            timeoutMs = 10000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询照片导出后处理能力",
            onSuccess = { event: AIGlassesPhotoPostProcessingCapabilityEvent ->
                callback.invoke(event)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 35. queryBatchExport - 查询批量导出信息
     */
    fun queryBatchExport(callback: (List<AIGlassesBatchExportInfo>?) -> Unit) {
        // Returns infoList from the event, or null on timeout. No timeout or retry values are
        // passed.
        val data = SendData.getQueryAiGlassesBatchExport()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesBatchExportEvent::class.java,
            description = "查询批量导出信息",
            onSuccess = { event: AIGlassesBatchExportEvent ->
                callback.invoke(event.infoList)
            },
            onTimeout = {
                callback.invoke(null)
            }
        )
    }
    
    /**
     * 36. queryMediaCaptureStatus - 查询媒体采集状态（GET 0x21）
     * 
     * @param callback 查询结果回调：(成功标志, 结果描述)
     */
    fun queryMediaCaptureStatus(callback: ((success: Boolean, message: String?) -> Unit)? = null) {
        // 防抖机制：1秒内的重复查询直接过滤
        val currentTime = System.currentTimeMillis()
        // Calls within 1000 ms of the last accepted one are dropped. Example: an accepted call at
        // t=5000 stores 5000; a call at 5800 (difference 800) is filtered; a call at 6000
        // (difference 1000, not below 1000) is sent.
        if (currentTime - lastQueryTime < 1000) {
            AppLog.d(tag, "queryMediaCaptureStatus: 频繁查询，过滤重复请求")
            // A filtered call still reports success, with a message instead of an error, so
            // callers cannot tell from the boolean that nothing was sent.
            callback?.invoke(true, "过滤重复请求")
            return
        }
        // The timestamp is stored before the write and whether or not it succeeds, so a failed
        // send also suppresses retries for the next second.
        lastQueryTime = currentTime
        
        val data = SendData.getQueryAiGlassesMediaCaptureStatus()
        // Only the write result is reported; no reply event is awaited here. It passes a 10000 ms
        // timeout, 2 retries and a 500 ms interval.
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 500,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "查询媒体采集状态 GET 0x21"
        )
    }
    
    /**
     * Last accepted call time of queryMediaCaptureStatus, in epoch milliseconds. Starting at 0
     * lets the first call through.
     */
    private var lastQueryTime = 0L

    /**
     * 查询音量控制方式
     */
    fun queryVolumeControlMode(callback: (Int?) -> Unit) {
        // Returns the event's controlMethod number unchanged. setVolumeControlMode takes the
        // matching value as a Byte.
        val data = SendData.getQueryAiGlassesVolumeControlMode()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesControlMethodEvent::class.java,
            timeoutMs = 5000,
            retryCount = 1,
            retryDelayMs = 1000,
            description = "查询音量控制方式",
            onSuccess = { event: AIGlassesControlMethodEvent ->
                callback.invoke(event.controlMethod)
            },
            onTimeout = {
                callback.invoke(null)
            },
            onError = { error ->
                callback.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 24. setVoiceLinkPriority - 设置语音通话链路优先
     * 
     * @param preferBluetooth 链路优先设置
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun setVoiceLinkPriority(preferBluetooth: Boolean, callback: ((Boolean, String?) -> Unit)? = null) {
        // Reports only the write result; use queryVoiceLinkPriority to read back what the device
        // applied.
        val data = SendData.getAiGlassesVoiceLinkPrioritySetting(preferBluetooth)
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 500,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置语音通话链路优先"
        )
    }
    
    /**
     * 25. setMediaCaptureAction - 媒体采集（SET 0x16）
     * @param action 媒体采集动作，0=停止
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun setMediaCaptureAction(action: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // 先取消进行中的文件传输
        try {
            // Any in-progress file transfer is cancelled before the capture command is built, on
            // every action and not only on stop.
            AppLog.d(tag, "setMediaCaptureAction: action=$action, cancelling active file transfers")
            AiVoiceManager.protocol.cancelTransfer()
        } catch (e: Exception) {
            // A failure to cancel is logged and swallowed, so the capture command is still sent.
            AppLog.e(tag, "failed to cancel active file transfers: ${e.message}", e)
        }
        
        // Uses the retrying writeData path, unlike setMediaCaptureActionOnce.
        val data = SendData.getAiGlassesMediaCaptureSetting(action)
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 500,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "媒体采集 SET 0x16"
        )
    }
    
    /**
     * 25.1 setMediaCaptureActionOnce - 媒体采集（SET 0x16，单次发送）
     *
     * 直接以 HIGH 优先级写入当前连接的设备，不经过重试流程。
     *
     * @param action  媒体采集动作，0=停止
     */
    fun setMediaCaptureActionOnce(action: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // Both cancellations share one try block, so if cancelTransfer throws, the vision pipeline
        // is not cancelled even for a stop action.
        try {
            AppLog.d(tag, "setMediaCaptureActionOnce: action=${action.toInt()}, cancelling active file transfers")
            // 取消进行中的文件传输
            AiVoiceManager.protocol.cancelTransfer()
            // 停止时同时取消视觉管线
            if (action == AiGlassesMediaCaptureAction.STOP.code) {
                // Only the STOP action code also cancels the vision pipeline; any other action
                // leaves it running.
                AiVoiceManager.cancelVisionPipeline()
            }
        } catch (e: Exception) {
            AppLog.e(tag, "failed to cancel active file transfers: ${e.message}", e)
        }
        
        // The send runs on a new IO-dispatcher coroutine, so this method returns at once and the
        // callback fires on an IO thread. Nothing in this class keeps or cancels the launched job.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val targetMac = communication.getCurrentDeviceMac()
                // A missing current device fails fast without writing anything.
                if (targetMac == null) {
                    callback?.invoke(false, "当前设备MAC地址为空")
                    return@launch
                }
                // Connection is checked against the same MAC that is then written to, so the
                // command never goes to a different device.
                if (!communication.isDeviceConnected(targetMac)) {
                    callback?.invoke(false, "设备未连接")
                    return@launch
                }
        
                // This bypasses communication.writeData, so there are no retries, interval or
                // timeout. Each call produces exactly one HIGH-priority write.
                val data = SendData.getAiGlassesMediaCaptureSetting(action)
                // 固定使用 HIGH 优先级
                GadgetsBleManager.writeData(
                    targetMac,
                    data,
                    DataSendPriority.HIGH,
                    "媒体采集 SET 0x16(单次)"
                )
                // Success here means writeData returned without throwing; no acknowledgement from
                // the glasses is awaited, and any return value of writeData is ignored.
                callback?.invoke(true, null)
            } catch (e: Exception) {
                // Any exception from the MAC lookup, connection check, command build or write ends
                // up here, and its message becomes the callback's error text.
                AppLog.e(tag, "媒体采集单次发令失败: ${e.message}", e)
                callback?.invoke(false, e.message)
            }
        }
    }
    
    /**
     * 26. setQuality - 设置录像画质
     */
    fun setQuality(quality: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // The quality byte goes to SendData unchecked. The callback reports only whether the write
        // went through, not the value the device applied.
        val data = SendData.getAiGlassesQualitySetting(quality)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置录像画质"
        )
    }
    
    /**
     * 27. setResolution - 设置录像分辨率
     */
    fun setResolution(width: Int, height: Int, callback: ((Boolean, String?) -> Unit)? = null) {
        // Width and height are passed in the same order that queryResolution returns them.
        val data = SendData.getAiGlassesResolutionSetting(width, height)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置录像分辨率"
        )
    }
    
    /**
     * 28. setVoiceTone - 设置语音音色
     */
    fun setVoiceTone(voiceTone: String, callback: ((Boolean, String?) -> Unit)? = null) {
        // The tone string is handed to SendData unchanged; any encoding or length handling happens
        // there.
        val data = SendData.getAiGlassesVoiceToneSetting(voiceTone)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置语音音色"
        )
    }
    
    /**
     * 29. setAiGlassesLanguage - 设置眼镜语言
     */
    fun setAiGlassesLanguage(languageCode: String, callback: ((Boolean, String?) -> Unit)? = null) {
        // The language code is sent as given. Read it back with queryAiGlassesLanguage to confirm.
        val data = SendData.getAiGlassesLanguageSetting(languageCode)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置AI眼镜语言"
        )
    }
    
    /**
     * 30. setAiVoiceSwitch - 设置AI语音开关
     * @param callback 回调 (成功, 请求的开关状态, 错误信息)
     */
    fun setAiVoiceSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)? = null) {
        // The middle callback value is always the requested enable flag, not a state read back
        // from the device.
        val data = SendData.getAiGlassesAiVoiceSwitchSetting(enable)
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            interval = 1000,
            onResult = { success, error ->
                if (success) {
                    callback?.invoke(true, enable, null)
                } else {
                    callback?.invoke(false, enable, error)
                }
            },
            description = "设置AI语音开关"
        )
    }
    
    /**
     * 31. setAiVolume - 设置AI音量
     */
    fun setAiVolume(volume: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // The volume byte is sent unchecked, and only the write result comes back.
        val data = SendData.getAiGlassesAiVolumeSetting(volume)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置AI音量"
        )
    }
    
    /**
     * 32. setOtherVolume - 设置其他音量
     */
    fun setOtherVolume(volume: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // Same as setAiVolume, for the separate "other" volume.
        val data = SendData.getAiGlassesOtherVolumeSetting(volume)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置其他音量"
        )
    }
    
    /**
     * 33. setWifiSwitch - 设置WiFi开关控制
     * @param callback 回调 (成功, 开关状态, 错误信息)
     */
    fun setWifiSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)? = null) {
        // Sends control value 1 for on and 0 for off, then treats the next AIGlassesLanStatusEvent
        // as the reply. On success the reported state is the device's isEnabled, which can differ
        // from the requested flag. On timeout or error the requested flag is echoed back instead.
        val data = SendData.getAiGlassesWifiSwitchControl(if (enable) 1 else 0)
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesLanStatusEvent::class.java,
            timeoutMs = 10000,
            retryCount = 2,
            retryDelayMs = 1000,
            description = "设置WiFi开关控制",
            onSuccess = { event: AIGlassesLanStatusEvent ->
                callback?.invoke(true, event.isEnabled, null)
            },
            onTimeout = {
                callback?.invoke(false, enable, StringUtils.getString(R.string.setting_timeout))
            },
            onError = { error ->
                callback?.invoke(false, enable, error)
            },
            onRetry = { _, _ -> }
        )
    }
    
    /**
     * 34. setVolumeControlMode - 设置音量控制模式
     */
    fun setVolumeControlMode(mode: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // The mode byte is sent as given, matching the number returned by queryVolumeControlMode.
        val data = SendData.getAiGlassesVolumeControlMode(mode)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置音量控制模式"
        )
    }
    
    /**
     * 35. setLivePref - 设置直播编码与传输方式（SET 0x20）
     */
    fun setLivePref(liveCodec: Byte, liveTrans: Byte, callback: ((Boolean, String?) -> Unit)? = null) {
        // Codec and transport bytes are passed through in that order. It uses the 10000 ms,
        // two-retry, 500 ms-interval settings shared by the other session commands.
        val data = SendData.getAiGlassesLivePrefSetting(liveCodec, liveTrans)
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 500,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置直播编码与传输方式 SET 0x20"
        )
    }
    
    /**
     * 36. setVideoRecordingDuration - 设置视频录制时长
     */
    fun setVideoRecordingDuration(duration: Short, callback: ((Boolean, String?) -> Unit)? = null) {
        // Duration is a Short, so values above 32767 cannot be passed. No unit conversion happens
        // here.
        val data = SendData.getAiGlassesVideoRecordingDurationSetting(duration)
        communication.writeData(
            data = data,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置视频录制时长"
        )
    }
    
    /**
     * 37. setAiGlassesRemoveSleepSwitch - 设置摘下休眠开关
     * @param enable true=开启摘下休眠，false=关闭
     * @param callback 回调 (成功, 请求的开关状态, 错误信息)
     */
    fun setAiGlassesRemoveSleepSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)? = null) {
        val data = SendData.getAiGlassesRemoveSleepSwitch(enable)

        // Has the longest write settings in the class: a 15000 ms timeout, 3 retries and a 4000 ms
        // interval.
        communication.writeData(
            data = data,
            timeoutMs = 15000,
            retryCount = 3,
            interval = 4000,
            onResult = { sendSuccess, error ->
                if (sendSuccess) {
                    // As in setAiVoiceSwitch, the reported state is the requested flag, not a
                    // value confirmed by the glasses.
                    callback?.invoke(true, enable, null)
                } else {
                    callback?.invoke(false, enable, error)
                }
            },
            description = "设置摘下休眠开关"
        )
    }
    
    /**
     * getBRConnectionStatus - 获取BR（经典蓝牙）连接状态
     * @param callback 回调 (成功, 是否已连接, 错误信息)
     */
    fun getBRConnectionStatus(callback: ((Boolean, Boolean?, String?) -> Unit)? = null) {
        // The callback's middle value is non-null only on success. A timeout gives a fixed error
        // string, and an error passes writeDataWithEvent's message through.
        val data = SendData.getAIGlassesBRConnectionStatus()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesBRConnectionStatusEvent::class.java,
            timeoutMs = 10000,
            description = "查询BR连接状态",
            onSuccess = { event: AIGlassesBRConnectionStatusEvent ->
                AppLog.d(tag, "收到BR连接状态: ${event.isConnected}")
                callback?.invoke(true, event.isConnected, null)
            },
            onTimeout = {
                AppLog.w(tag, "获取BR连接状态超时")
                callback?.invoke(false, null, "获取超时")
            },
            onError = { error ->
                AppLog.e(tag, "获取BR连接状态失败: $error")
                callback?.invoke(false, null, error)
            }
        )
    }
    
    /**
     * notifyBrConnected - 通知BR设备已连接
     * 指定了 macAddress 且该设备未连接时直接回调失败，不发送指令。
     */
    fun notifyBrConnected(macAddress: String? = null, priority: DataSendPriority = DataSendPriority.NORMAL, callback: ((Boolean, String?) -> Unit)? = null) {
        // The command is built before the connection check, but it is only sent if the check
        // passes.
        val data = SendData.getAiGlassesBrConnectNotify()

        // 检查设备连接状态
        if (macAddress != null && !communication.isDeviceConnected(macAddress)) {
            // The check runs only when a MAC is given. With a null MAC, no check is made and the
            // write goes to communication.writeData without an address.
            AppLog.w(tag, "设备未连接，无法发送BR连接通知: $macAddress")
            callback?.invoke(false, "设备未连接")
            return
        }
        
        // The caller's priority is forwarded, which lets notifyBRPairing and other callers raise
        // it above NORMAL.
        communication.writeData(
            data = data,
            priority = priority,
            interval = 1000,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "通知BR已连接"
        )
    }

    /**
     * notifyBRPairing - 通知BR配对，与 [notifyBrConnected] 发送相同指令
     */
    fun notifyBRPairing(macAddress: String? = null, priority: DataSendPriority = DataSendPriority.NORMAL, callback: ((Boolean, String?) -> Unit)? = null) {
        // Delegates straight to notifyBrConnected with the same arguments, so both share the
        // connection check and command.
        notifyBrConnected(macAddress,priority,callback)
    }
    
    /**
     * 96. setAiGlassesAppActive - 设置AI眼镜App会话激活态（SET 0x17）
     * @param active 是否激活
     * @param reason 原因码
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun setAiGlassesAppActive(
        active: Boolean,
        reason: Byte = 0,
        callback: ((Boolean, String?) -> Unit)? = null
    ) {
        // reason defaults to 0 and is sent alongside the active flag as given.
        val data = SendData.getAiGlassesAppActiveSetting(active, reason)
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 500,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "设置AI眼镜App会话激活态 SET 0x17"
        )
    }
    
    /**
     * 97. getAllDeviceSettings - 获取全部设备设置
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun getAllDeviceSettings(callback: ((Boolean, String?) -> Unit)? = null) {
        // Reports only whether the request was written; no reply event is awaited here.
        val data = SendData.getAiGlassesGetAllDeviceSettings()
        communication.writeData(
            data = data,
            timeoutMs = 15000,
            retryCount = 2,
            interval = 2000,
            onResult = { success, error ->
                if (success) {
                    callback?.invoke(true, null)
                } else {
                    callback?.invoke(false, error)
                }
            },
            description = "获取全部设备设置"
        )
    }
    
    /**
     * 98. disableFtpService - 禁用FTP服务
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun disableFtpService(callback: ((Boolean, String?) -> Unit)? = null) {
        // Only the write result is reported. enableFtpService, by contrast, waits for an event
        // carrying the address.
        val data = SendData.getAiGlassesFtpDisable()
        communication.writeData(
            data = data,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 1000,
            onResult = { success, error ->
                if (success) {
                    callback?.invoke(true, null)
                } else {
                    callback?.invoke(false, error)
                }
            },
            description = "禁用FTP服务"
        )
    }
    
    /**
     * 99. deleteWanWifi - 删除已保存的广域网Wi-Fi信息
     * @param wifiInfoList 要删除的Wi-Fi信息列表（Wi-Fi ID和Wi-Fi名称）
     * @param callback 执行结果回调 (成功, 错误信息)
     */
    fun deleteWanWifi(
        wifiInfoList: List<AIGlassesWanWifiInfo>,
        callback: ((Boolean, String?) -> Unit)? = null
    ) {
        // For an integer id, toByte keeps only the low eight bits, so an id of 300 is sent as 44
        // and 200 as -56. The Wi-Fi names are passed through unchanged.
        val wifiItems = wifiInfoList.map { wifiInfo ->
            SendData.WifiItem(wifiInfo.id.toByte(), wifiInfo.name)
        }
        
        val data = SendData.getAiGlassesDeleteWanWifi(wifiItems)
        // Success depends on the event's isSuccess flag, not just on a reply arriving. A timeout
        // reports the fixed text "删除超时".
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanDeleteStatusEvent::class.java,
            description = "删除广域网Wifi",
            onSuccess = { event: AIGlassesWanDeleteStatusEvent ->
                if (event.isSuccess) {
                    callback?.invoke(true, null)
                } else {
                    // Builds one line per failure, joined by newlines. Example: failures (3,
                    // reason 1) and (5, reason 9) give "WiFi ID 3: WiFi ID不存在" followed by "WiFi
                    // ID 5: 未知原因(9)". An empty failure list produces an empty message.
                    val failureMessage = event.failureList.joinToString("\n") { failure: AIGlassesWanDeleteFailureInfo ->
                        val reason = when (failure.failureReason) {
                            // Reason 0 maps to the success text even though it appears inside a
                            // failure report.
                            0 -> "成功"
                            1 -> "WiFi ID不存在"
                            2 -> "删除失败"
                            else -> "未知原因(${failure.failureReason})"
                        }
                        "WiFi ID ${failure.wifiId}: $reason"
                    }
                    callback?.invoke(false, failureMessage)
                }
            },
            onTimeout = {
                callback?.invoke(false, "删除超时")
            }
        )
    }

    /**
     * 断开WiFi连接
     * @param callback 回调 (成功, 描述, 连接状态)
     */
    fun disconnectWifi(callback: ((Boolean, String?, AIGlassesWanStatusEvent.WanConnectionStatus?) -> Unit)? = null) {
        // The callback carries the status enum as a third value, so callers can react to the exact
        // state; that value is null on timeout or error.
        val data = SendData.getAiGlassesDisconnectWifi()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanStatusEvent::class.java,
            timeoutMs = 10000,
            description = "断开WiFi连接",
            onSuccess = { event: AIGlassesWanStatusEvent ->
                when (event.status) {
                    // A reply still saying CONNECTED counts as a failure of the disconnect
                    // request.
                    AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED ->
                        callback?.invoke(false, "WiFi仍然连接", event.status)
                    AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED ->
                        callback?.invoke(false, "断开失败", event.status)
                    // NOT_CONNECTED is the only status treated as success for a disconnect.
                    AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED ->
                        callback?.invoke(true, "WiFi已断开", event.status)
                    // A password-error status is reported as a generic status error here, unlike
                    // setWanSetting, which reports it as a wrong password.
                    AIGlassesWanStatusEvent.WanConnectionStatus.PASSWORD_ERROR ->
                        callback?.invoke(false, "状态错误", event.status)
                }
            },
            onTimeout = {
                callback?.invoke(false, "断开超时", null)
            },
            onError = { error ->
                callback?.invoke(false, error, null)
            }
        )
    }

    /**
     * 启用FTP服务
     * @param callback 回调 (成功, FTP地址, 错误信息)
     */
    fun enableFtpService(callback: ((Boolean, String?, String?) -> Unit)? = null) {
        // Waits up to 15000 ms, with two retries spaced 2000 ms apart, for an
        // AIGlassesFtpEnableEvent. Its ftpIpAddress is returned as the second callback value.
        val data = SendData.getAiGlassesFtpEnable()
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesFtpEnableEvent::class.java,
            timeoutMs = 15000,
            retryCount = 2,
            retryDelayMs = 2000,
            description = "向设备发送启用ftp",
            onSuccess = { event: AIGlassesFtpEnableEvent ->
                callback?.invoke(true, event.ftpIpAddress, null)
            },
            onTimeout = {
                callback?.invoke(false, null, "FTP启用超时")
            },
            onError = { error ->
                callback?.invoke(false, null, error)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 发送多模态透传数据
     */
    fun sendMultimodalPassthrough(
        contentType: Byte,
        data: ByteArray,
        ptVer: Byte = 1,
        source: Byte = 1,
        callback: ((Boolean, String?) -> Unit)? = null
    ) {
        // ptVer and source default to 1, and the content type and raw bytes are passed through to
        // SendData unchanged.
        val payload = SendData.getAiGlassesMultimodalPassthrough(ptVer, source, contentType, data)
        communication.writeData(
            data = payload,
            timeoutMs = 10000,
            retryCount = 2,
            interval = 500,
            onResult = { success, error ->
                callback?.invoke(success, error)
            },
            description = "多模态透传"
        )
    }

    /**
     * 发送UTF-8文本的多模态透传数据
     */
    fun sendMultimodalPassthroughUtf8(
        contentType: Byte,
        text: String,
        ptVer: Byte = 1,
        source: Byte = 1,
        callback: ((Boolean, String?) -> Unit)? = null
    ) {
        // Strings are encoded as UTF-8 before sending; for example "你好" becomes 6 bytes and "hi"
        // becomes 2.
        val bytes = text.toByteArray(StandardCharsets.UTF_8)
        sendMultimodalPassthrough(contentType, bytes, ptVer, source, callback)
    }

    /**
     * 发送OTA升级通知
     */
    fun sendOtaUpgradeNotify(downloadUrl: String, callback: ((AIGlassesOtaStatusEvent.OtaStatus?) -> Unit)? = null) {
        // Has the longest event timeout in the class, 30000 ms, with two retries. The callback
        // receives only the status of the returned AIGlassesOtaStatusEvent.
        val data = SendData.getAiGlassesOtaUpgradeNotify(downloadUrl)
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesOtaStatusEvent::class.java,
            timeoutMs = 30000,
            retryCount = 2,
            retryDelayMs = 1000,
            description = "发送OTA升级通知",
            onSuccess = { event: AIGlassesOtaStatusEvent ->
                callback?.invoke(event.status)
            },
            onTimeout = {
                callback?.invoke(null)
            },
            onError = { error ->
                callback?.invoke(null)
            },
            onRetry = { _, _ -> }
        )
    }

    /**
     * 设置广域网SSID和密码
     * @param callback 回调 (成功, 错误信息, 连接状态)
     */
    fun setWanSetting(
        ssid: String,
        password: String,
        callback: ((Boolean, String?, AIGlassesWanStatusEvent.WanConnectionStatus?) -> Unit)? = null
    ) {
        // Waits for AIGlassesWanStatusEvent, with up to three retries 3000 ms apart. Only
        // CONNECTED counts as success; every other status maps to its own message.
        val data = SendData.getAiGlassesWanSetting(ssid, password)
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanStatusEvent::class.java,
            timeoutMs = 10000,
            retryCount = 3,
            retryDelayMs = 3000,
            description = "设置广域网SSID密码",
            onSuccess = { event: AIGlassesWanStatusEvent ->
                when (event.status) {
                    AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTED ->
                        callback?.invoke(true, null, event.status)
                    AIGlassesWanStatusEvent.WanConnectionStatus.CONNECTION_FAILED ->
                        callback?.invoke(false, "连接失败", event.status)
                    AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED ->
                        callback?.invoke(false, "未连接", event.status)
                    // PASSWORD_ERROR gets its own message so callers can tell a wrong password
                    // from other connection failures.
                    AIGlassesWanStatusEvent.WanConnectionStatus.PASSWORD_ERROR ->
                        callback?.invoke(false, "密码错误", event.status)
                }
            },
            onTimeout = {
                callback?.invoke(false, StringUtils.getString(R.string.setting_timeout), null)
            },
            onError = { error ->
                callback?.invoke(false, error, null)
            }
        )
    }

    /**
     * 设置广域网WiFi开关
     * @param callback 回调 (成功, 开关状态, 错误信息)
     */
    fun setWanSwitch(enable: Boolean, callback: ((Boolean, Boolean, String?) -> Unit)? = null) {
        // Uses the same control builder as setWifiSwitch but sends 3 for on and 2 for off, and
        // waits for AIGlassesWanSwitchStatusEvent. The reported state comes from the device on
        // success and from the request otherwise.
        val data = SendData.getAiGlassesWifiSwitchControl(if (enable) 3 else 2)
        communication.writeDataWithEvent(
            data = data,
            eventType = AIGlassesWanSwitchStatusEvent::class.java,
            description = "设置广域网WiFi开关",
            onSuccess = { event: AIGlassesWanSwitchStatusEvent ->
                callback?.invoke(true, event.isEnabled, null)
            },
            onTimeout = {
                callback?.invoke(false, enable, StringUtils.getString(R.string.setting_timeout))
            },
            onError = { error ->
                callback?.invoke(false, enable, error)
            }
        )
    }

    /**
     * 停止媒体采集（action=0）
     */
    fun stopMediaCapture(callback: ((Boolean, String?) -> Unit)? = null) {
        // Goes through setMediaCaptureAction, so stopping cancels file transfers and uses the
        // retrying write, but it does not cancel the vision pipeline the way
        // setMediaCaptureActionOnce does for a stop.
        setMediaCaptureAction(AiGlassesMediaCaptureAction.STOP.code, callback)
    }
    
    /**
     * 读取设备软件版本号（挂起函数）
     * @return 版本号字符串，没有当前设备、读取失败或发生异常时为 null
     */
    suspend fun readSoftwareVersionSync(): String? {
        // Catches every Exception, so a cancellation of the calling coroutine also ends here and
        // returns null.
        return try {
            val targetMac = communication.getCurrentDeviceMac()
            if (targetMac == null) {
                null
            } else {
                val versionBytes = BleDeviceManager
                    .readDataSoftwareVersionFromDeviceSync(targetMac)
                if (versionBytes != null) {
                    // The raw version bytes are turned into text by ByteUtil.bytetoString. A null
                    // read gives null, not an empty string.
                    ByteUtil.bytetoString(versionBytes)
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            AppLog.e("AiGlassesService", "读取软件版本号失败: ${e.message}")
            null
        }
    }

    /**
     * 读取设备软件版本号
     * 在 IO 线程中执行，回调也在该线程中调用；失败时回调 null
     */
    fun readSoftwareVersion(callback: ((String?) -> Unit)? = null) {
        // Same steps as readSoftwareVersionSync, but it runs on a new IO-dispatcher coroutine and
        // reports through the callback. Nothing here keeps or cancels that coroutine.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val targetMac = communication.getCurrentDeviceMac()
                if (targetMac == null) {
                    callback?.invoke(null)
                    return@launch
                }

                val versionBytes = BleDeviceManager
                    .readDataSoftwareVersionFromDeviceSync(targetMac)

                if (versionBytes != null) {
                    val version = ByteUtil.bytetoString(versionBytes)
                    callback?.invoke(version)
                } else {
                    callback?.invoke(null)
                }
            } catch (e: Exception) {
                AppLog.e("AiGlassesService", "读取软件版本号失败: ${e.message}")
                callback?.invoke(null)
            }
        }
    }

    /**
     * 解绑当前设备
     */
    suspend fun unbindCurrentDevice(callback: ((Boolean, String?) -> Unit)? = null) {
        // Resolves the current MAC and delegates. With no current device, it fails without
        // touching the reconnect list or the stored binding.
        val currentMac = communication.getCurrentDeviceMac()
        if (currentMac != null) {
            unbindDevice(currentMac, callback)
        } else {
            callback?.invoke(false, "没有当前设备")
        }
    }

    /**
     * 解绑设备
     * 设备已连接时先发送取消绑定指令，等待回调、连接变化或超时后清除本地绑定信息
     * @param macAddress 设备MAC地址
     * @param callback 解绑结果回调
     */
    fun unbindDevice(macAddress: String, callback: ((Boolean, String?) -> Unit)? = null) {
        // An empty MAC is rejected before any state changes.
        if (macAddress.isEmpty()) {
            callback?.invoke(false, "设备MAC地址不能为空")
            return
        }

        // The device is removed from auto-reconnect first, on both the connected and disconnected
        // paths, so it does not reconnect while its binding is being cleared.
        try {
            // 1. 从自动重连列表中移除设备
            BleDeviceManager.removeDeviceFromAutoReconnectList(macAddress)

            // Only a connected device gets the unbind command. A disconnected one has its local
            // binding cleared straight away.
            if (communication.isDeviceConnected(macAddress)) {
                // Shared flag that lets only the first of the three completion paths (write
                // result, disconnect event or timer) clear the binding.
                val receiversRemoved = AtomicBoolean(false)

                // Declared before assignment so the subscriber's own method can pass itself to
                // finishUnbind for unregistering.
                lateinit var unbindBinder: Any
                // A mutable holder, so the timer job created below can be reached and cancelled by
                // whichever path finishes first.
                val timeoutJobRef = Ref.ObjectRef<Job?>()
                unbindBinder = object : Any() {
                    // EventBus delivers this on the main thread, the same dispatcher the timer
                    // runs on.
                    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
                    fun onAIGlassesBleGattConnectionStatusEvent(event: AIGlassesBleGattConnectionStatusEvent) {
                        // Only status events for this MAC with a status other than CONNECTED end
                        // the unbind; events for other devices, or repeated CONNECTED events, are
                        // ignored.
                        if (event.macAddress == macAddress && event.connectionStatus != AIGlassesBleGattConnectionStatusEvent.ConnectionStatus.CONNECTED) {
                            finishUnbind(receiversRemoved, this@AiGlassesService, macAddress, timeoutJobRef, unbindBinder, callback, "收到连接失败回调")
                        }
                    }
                }

                // 注册事件监听，收到解绑回调或连接变化后均继续后续流程
                EventBus.getDefault().register(unbindBinder)

                // 超时兜底：未及时收到回调时也继续后续流程
                timeoutJobRef.element = CoroutineScope(Dispatchers.Main).launch {
                    // The 600 ms wait starts before the unbind command is queued, and it is
                    // shorter than the write's 1500 ms timeout. So if neither a write result nor a
                    // disconnect arrives in time, this path clears the binding.
                    delay(600)
                    finishUnbind(receiversRemoved, this@AiGlassesService, macAddress, timeoutJobRef, unbindBinder, callback, "等待解绑回调超时")
                }
                // Registration and the timer are set up before this write, so a disconnect that
                // follows the command quickly is still observed.
                val unbindData = SendData.getIsBingding(false)
                // HIGH priority and a 1500 ms timeout are used. Whatever success value comes back,
                // the result only ends the wait; the binding is cleared either way.
                communication.writeData(
                    data = unbindData,
                    timeoutMs = 1500,
                    interval = 1000,
                    priority = DataSendPriority.HIGH,
                    onResult = { success, msg ->
                        onUnbindCallback(receiversRemoved, this, macAddress, timeoutJobRef, unbindBinder, callback, success, msg)
                    },
                    description = "解绑-发送取消绑定"
                )

            } else {
                // Not connected, so no command is sent and the local binding is cleared at once,
                // reporting success.
                clearDeviceBinding(macAddress, callback)
            }

        } catch (e: Exception) {
            // Exceptions from the reconnect-list removal, registration or send are reported as a
            // failure carrying the exception message.
            AppLog.e(tag, "解绑设备失败: $macAddress", e)
            callback?.invoke(false, "解绑操作异常: ${e.message}")
        }
    }

    /**
     * 通知退出WiFi搜索列表
     * 通知眼镜端退出WiFi扫描列表界面
     * 
     * @param callback 执行结果回调：(成功)
     */
    fun exitWifiSearchList(callback: ((Boolean) -> Unit)? = null) {
        // Uses a 3000 ms timeout and passes only the boolean to the caller, dropping the error
        // text.
        val data = SendData.getAiGlassesNotifyExitWifiSearch()
        communication.writeData(
            data = data,
            timeoutMs = 3000,
            onResult = { success, error ->
                callback?.invoke(success)
            },
            description = "退出WiFi搜索列表"
        )
    }
    
    /**
     * 清除本地绑定信息并回调解绑成功
     */
    private fun clearDeviceBinding(macAddress: String, callback: ((Boolean, String?) -> Unit)?) {
        // Clears the stored binding for the MAC and resets that device's saved photo style.
        GadgetsBleManager.unbindDevice(macAddress)
        PreferenceHelper.resetPhotoStyleForDevice(macAddress)
        // Success is reported before the classic-Bluetooth step is launched, so the callback does
        // not wait for that step or reflect its outcome.
        callback?.invoke(true, StringUtils.getString(R.string.unbound_success))
        // Runs classicBluetoothUnbindCoroutine on a new IO-dispatcher coroutine that is neither
        // awaited nor kept.
        CoroutineScope(Dispatchers.IO).launch { classicBluetoothUnbindCoroutine(macAddress, this@AiGlassesService) }
    }

    /**
     * Adapter that turns the write result into a reason text; the success flag affects only the
     * log line, never the outcome.
     */
    private fun onUnbindCallback(receiversRemoved: AtomicBoolean, service: AiGlassesService, macAddress: String, timeoutJobRef: Ref.ObjectRef<Job?>, unbindBinder: Any, callback: ((Boolean, String?) -> Unit)?, success: Boolean, msg: String?) {
        finishUnbind(receiversRemoved, service, macAddress, timeoutJobRef, unbindBinder, callback, "收到解绑回调(success=$success, msg=$msg)")
    }

    /**
     * Shared end point for all three unbind triggers. compareAndSet lets only the first caller
     * pass, so the binding is cleared and the callback invoked at most once.
     */
    private fun finishUnbind(receiversRemoved: AtomicBoolean, service: AiGlassesService, macAddress: String, timeoutJobRef: Ref.ObjectRef<Job?>, unbindBinder: Any, callback: ((Boolean, String?) -> Unit)?, reason: String) {
        // 只处理第一次触发
        if (!receiversRemoved.compareAndSet(false, true)) return

        AppLog.i(service.tag, "设备 $macAddress 解绑完成，触发原因: $reason")

        // Stops the pending timer when the write result or the disconnect event wins. When the
        // timer itself is the trigger, its delay has already finished.
        timeoutJobRef.element?.cancel()

        try {
            // Exceptions from unregistering are ignored so that the binding is still cleared
            // afterwards.
            EventBus.getDefault().unregister(unbindBinder)
        } catch (e: Exception) {
            // ignore
        }

        // Clearing happens last, after the timer is cancelled and the subscriber removed, so no
        // later event can start a second clear.
        service.clearDeviceBinding(macAddress, callback)
    }
}
