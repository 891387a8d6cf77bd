/*
 * Keeps the camera recording settings of the connected device (video duration, resolution and
 * quality) in step across three places: the preference cache, LiveData read by the UI, and the
 * device itself. On construction each current-value LiveData is filled from the cache. Query
 * methods send a request and wait for the matching event, then write the reply to both the cache
 * and the LiveData. Set methods send the new value and, only when the send reports success, store
 * the requested value the same way. Each operation posts a sealed result to its own LiveData, so
 * the UI can tell success, failure and, for queries, timeout apart.
 */
package com.fenrozo.smartwatch.app.ui.viewmodels

import androidx.lifecycle.MutableLiveData

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.bluetooth.SendData
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesQualityEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesResolutionEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesVideoDurationEvent
import com.fenrozo.smartwatch.app.base.viewmodel.AiGlassesBaseViewModel
import com.fenrozo.smartwatch.app.sp.CurrentDevicePreferenceHelper
import com.fenrozo.smartwatch.bluetoothlib.DataSendPriority

/**
 * Every device call below uses the same 10-second timeout, two retries one second apart and NORMAL
 * priority, so changing one operation's timing leaves the others unchanged.
 */
class CameraSettingsViewModel : AiGlassesBaseViewModel() {
    
    // 当前设置值
    val currentVideoDuration = MutableLiveData<Int>()
    /**
     * Pair order is width then height; the resolution fallbacks compare first against 1280 and
     * second against 720.
     */
    val currentResolution = MutableLiveData<Pair<Int, Int>>() // width, height
    /**
     * Held as Int, although setVideoQuality takes a Byte and widens it with toInt before storing.
     */
    val currentQuality = MutableLiveData<Int>()
    
    // 设置结果
    val setDurationResult = MutableLiveData<DurationSetResult>()
    /**
     * Set results have only Success and Failure, because the writeData calls here pass no timeout
     * callback.
     */
    val setResolutionResult = MutableLiveData<ResolutionSetResult>()
    val setQualityResult = MutableLiveData<QualitySetResult>()
    
    // 查询结果
    val queryDurationResult = MutableLiveData<DurationQueryResult>()
    /**
     * Query results add a Timeout case, posted only when no cached value other than the default is
     * available.
     */
    val queryResolutionResult = MutableLiveData<ResolutionQueryResult>()
    val queryQualityResult = MutableLiveData<QualityQueryResult>()
    
    /**
     * The cache must be loaded here, before any query runs, because the query timeout and error
     * fallbacks read these LiveData values instead of the preferences.
     */
    init {
        // 回显缓存值
        loadCachedVideoDuration()
        loadCachedResolution()
        loadCachedQuality()
    }
    
    private fun loadCachedVideoDuration() {
        val cachedDuration = CurrentDevicePreferenceHelper.getVideoDuration()
        // LiveData.setValue must run on the main thread, so this view model has to be constructed
        // there.
        currentVideoDuration.value = cachedDuration
    }
    
    private fun loadCachedResolution() {
        val cachedResolution = CurrentDevicePreferenceHelper.getResolution()
        currentResolution.value = cachedResolution
    }
    
    private fun loadCachedQuality() {
        val cachedQuality = CurrentDevicePreferenceHelper.getQuality()
        currentQuality.value = cachedQuality
    }
    
    /**
     * 查询视频录制时长
     */
    fun queryVideoRecordingDuration() {
        // On a reply event, the duration is written to the preference cache first and then to the
        // LiveData, so later fallbacks and new view models see the device value.
        writeDataWithEvent(
            data = SendData.getQueryAiGlassesVideoRecordingDuration(),
            eventClass = AIGlassesVideoDurationEvent::class.java,
            timeout = 10000, // 10秒超时
            retryTimes = 2,
            retryInterval = 1000,
            priority = DataSendPriority.NORMAL,
            description = "查询当前视频录制时长",
            onSuccess = { event: AIGlassesVideoDurationEvent ->
                CurrentDevicePreferenceHelper.setVideoDuration(event.duration)
                currentVideoDuration.value = event.duration
                queryDurationResult.value = DurationQueryResult.Success(event.duration)
            },
            onTimeout = {
                // 超时时若缓存值不是默认值，则使用缓存值回显
                val cachedDuration = currentVideoDuration.value
                if (cachedDuration != null && cachedDuration != 30) {
                    // A cached duration of 60 gives Success(60) on timeout, while 30 or null gives
                    // Timeout. Because 30 counts as the default, a device genuinely set to 30
                    // cannot be echoed back from the cache.
                    queryDurationResult.value = DurationQueryResult.Success(cachedDuration)
                } else {
                    queryDurationResult.value = DurationQueryResult.Timeout
                }
            },
            onError = { errorMsg: String ->
                // 出错时若缓存值不是默认值，则使用缓存值回显
                val cachedDuration = currentVideoDuration.value
                if (cachedDuration != null && cachedDuration != 30) {
                    queryDurationResult.value = DurationQueryResult.Success(cachedDuration)
                } else {
                    // The error message reaches the UI only when the cache holds null or the
                    // default of 30; otherwise the failure is hidden behind a cached Success.
                    queryDurationResult.value = DurationQueryResult.Failure(errorMsg)
                }
            }
        )
    }
    
    /**
     * 设置视频录制时长
     */
    fun setVideoRecordingDuration(duration: Short) {
        // The device reply carries no value, so on success the duration the caller asked for is
        // what gets cached and shown.
        writeData(
            SendData.getAiGlassesVideoRecordingDurationSetting(duration),
            timeout = 10000, // 10秒超时
            retryTimes = 2,
            retryInterval = 1000,
            priority = DataSendPriority.NORMAL,
            description = "设置视频录制时长",
            onSuccess = { success: Boolean, result: String? ->
                if (success) {
                    // The Short is widened to Int to match the cache and LiveData types; values
                    // keep their sign.
                    CurrentDevicePreferenceHelper.setVideoDuration(duration.toInt())
                    currentVideoDuration.value = duration.toInt()
                    setDurationResult.value = DurationSetResult.Success(duration.toInt())
                } else {
                    // When the send fails and gives no message, the fixed text "Unknown error" is
                    // used, so Failure never holds null.
                    setDurationResult.value = DurationSetResult.Failure(result ?: "Unknown error")
                }
            }
        )
    }
    
    /**
     * 查询视频录制分辨率
     */
    fun queryVideoResolution() {
        // Works like the duration query, but the reply event carries a width and a height, which
        // are cached as a pair.
        writeDataWithEvent(
            data = SendData.getQueryAiGlassesResolution(),
            eventClass = AIGlassesResolutionEvent::class.java,
            timeout = 10000, // 10秒超时
            retryTimes = 2,
            retryInterval = 1000,
            priority = DataSendPriority.NORMAL,
            description = "查询当前视频录制分辨率",
            onSuccess = { event: AIGlassesResolutionEvent ->
                CurrentDevicePreferenceHelper.setResolution(event.width, event.height)
                currentResolution.value = Pair(event.width, event.height)
                queryResolutionResult.value = ResolutionQueryResult.Success(event.width, event.height)
            },
            onTimeout = {
                // 超时时若缓存值不是默认值，则使用缓存值回显
                val cachedResolution = currentResolution.value
                if (cachedResolution != null && (cachedResolution.first != 1280 || cachedResolution.second != 720)) {
                    // A cached value of (1920, 1080) is echoed as Success. Only an exact (1280,
                    // 720) or null falls through to Timeout, so (1280, 1080) still counts as
                    // non-default because its height differs.
                    queryResolutionResult.value = ResolutionQueryResult.Success(cachedResolution.first, cachedResolution.second)
                } else {
                    queryResolutionResult.value = ResolutionQueryResult.Timeout
                }
            },
            onError = { errorMsg: String ->
                // 出错时若缓存值不是默认值，则使用缓存值回显
                val cachedResolution = currentResolution.value
                if (cachedResolution != null && (cachedResolution.first != 1280 || cachedResolution.second != 720)) {
                    queryResolutionResult.value = ResolutionQueryResult.Success(cachedResolution.first, cachedResolution.second)
                } else {
                    queryResolutionResult.value = ResolutionQueryResult.Failure(errorMsg)
                }
            }
        )
    }
    
    /**
     * 设置视频录制分辨率
     */
    fun setVideoResolution(width: Int, height: Int) {
        // The width and height go to the device unchecked, and the same pair is cached when the
        // send reports success.
        writeData(
            SendData.getAiGlassesResolutionSetting(width, height),
            timeout = 10000, // 10秒超时
            retryTimes = 2,
            retryInterval = 1000,
            priority = DataSendPriority.NORMAL,
            description = "设置视频录制分辨率",
            onSuccess = { success: Boolean, result: String? ->
                if (success) {
                    CurrentDevicePreferenceHelper.setResolution(width, height)
                    currentResolution.value = Pair(width, height)
                    setResolutionResult.value = ResolutionSetResult.Success(width, height)
                } else {
                    setResolutionResult.value = ResolutionSetResult.Failure(result ?: "Unknown error")
                }
            }
        )
    }
    
    /**
     * 查询视频录制画质
     */
    fun queryVideoQuality() {
        // Works like the duration query, with 0 treated as the default quality.
        writeDataWithEvent(
            data = SendData.getQueryAiGlassesQuality(),
            eventClass = AIGlassesQualityEvent::class.java,
            timeout = 10000, // 10秒超时
            retryTimes = 2,
            retryInterval = 1000,
            priority = DataSendPriority.NORMAL,
            description = "查询当前视频录制画质",
            onSuccess = { event: AIGlassesQualityEvent ->
                CurrentDevicePreferenceHelper.setQuality(event.quality)
                currentQuality.value = event.quality
                queryQualityResult.value = QualityQueryResult.Success(event.quality)
            },
            onTimeout = {
                // 超时时若缓存值不是默认值，则使用缓存值回显
                val cachedQuality = currentQuality.value
                if (cachedQuality != null && cachedQuality != 0) {
                    // A cached quality of 0 or null gives Timeout; any other value, including a
                    // negative one, is echoed back as Success.
                    queryQualityResult.value = QualityQueryResult.Success(cachedQuality)
                } else {
                    queryQualityResult.value = QualityQueryResult.Timeout
                }
            },
            onError = { errorMsg: String ->
                // 出错时若缓存值不是默认值，则使用缓存值回显
                val cachedQuality = currentQuality.value
                if (cachedQuality != null && cachedQuality != 0) {
                    queryQualityResult.value = QualityQueryResult.Success(cachedQuality)
                } else {
                    queryQualityResult.value = QualityQueryResult.Failure(errorMsg)
                }
            }
        )
    }
    
    /**
     * 设置视频录制画质
     */
    fun setVideoQuality(quality: Byte) {
        // The Byte goes to the device as given, and toInt keeps its sign when caching, so -1 is
        // stored as -1 and not as 255.
        writeData(
            SendData.getAiGlassesQualitySetting(quality),
            timeout = 10000, // 10秒超时
            retryTimes = 2,
            retryInterval = 1000,
            priority = DataSendPriority.NORMAL,
            description = "设置视频录制画质",
            onSuccess = { success: Boolean, result: String? ->
                if (success) {
                    CurrentDevicePreferenceHelper.setQuality(quality.toInt())
                    currentQuality.value = quality.toInt()
                    setQualityResult.value = QualitySetResult.Success(quality.toInt())
                } else {
                    setQualityResult.value = QualitySetResult.Failure(result ?: "Unknown error")
                }
            }
        )
    }
    
    // 结果类型定义
    sealed class DurationQueryResult {
        /**
         * Duration is in whatever unit the device event and the cache use; this class never
         * converts it.
         */
        data class Success(val duration: Int) : DurationQueryResult()
        data class Failure(val message: String) : DurationQueryResult()
        /**
         * A data object, so every Timeout is the same instance and the UI can compare it with ==.
         */
        data object Timeout : DurationQueryResult()
    }
    
    sealed class DurationSetResult {
        data class Success(val duration: Int) : DurationSetResult()
        data class Failure(val message: String) : DurationSetResult()
    }
    
    sealed class ResolutionQueryResult {
        /**
         * Built either from the device event or from the cached Pair, with width first in both
         * cases.
         */
        data class Success(val width: Int, val height: Int) : ResolutionQueryResult()
        data class Failure(val message: String) : ResolutionQueryResult()
        data object Timeout : ResolutionQueryResult()
    }
    
    sealed class ResolutionSetResult {
        data class Success(val width: Int, val height: Int) : ResolutionSetResult()
        data class Failure(val message: String) : ResolutionSetResult()
    }
    
    sealed class QualityQueryResult {
        /**
         * Quality comes from the event as an Int, or from the cache after being widened from a
         * Byte.
         */
        data class Success(val quality: Int) : QualityQueryResult()
        data class Failure(val message: String) : QualityQueryResult()
        data object Timeout : QualityQueryResult()
    }
    
    sealed class QualitySetResult {
        data class Success(val quality: Int) : QualitySetResult()
        /**
         * The message is the text reported by the send, or "Unknown error" when that text is null.
         */
        data class Failure(val message: String) : QualitySetResult()
    }
}
