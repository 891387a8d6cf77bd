/*
 * Holds one process-wide store of device-facing state (Wi-Fi, battery, control method, file
 * counts, media capture) and routes device events into it. Each `handle*` method first asks
 * `deviceValidator` whether the event's `macAddress` belongs to the current device and returns
 * silently if not. Accepted events either update in-memory sub-managers through the setters or
 * write device configuration through `AiGlassesDeviceConfigRepository`. Most setters read the old
 * value first, store the new one, then call `statusListenerManager.notifyStatusChanged` with both.
 * Media capture state and file counts bypass the listeners and are published as `LiveData`
 * instead.
 */
package com.fenrozo.smartwatch.app.global

import android.os.Handler
import android.os.Looper

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map

import com.fenrozo.mywatch.sdk.mywatchsdklib.android.enm.AiGlassesMediaCapturePhase
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesControlMethodEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesDeviceConfigEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesMediaCaptureStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWanStatusEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.AIGlassesWifiHotspot
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.BatteryEvent
import com.fenrozo.mywatch.sdk.mywatchsdklib.android.event.DeviceCapabilityEvent
import com.fenrozo.smartwatch.app.db.repository.AiGlassesDeviceConfigRepository
import com.fenrozo.smartwatch.app.logging.AppLog

/**
 * 全局状态管理器
 * 
 * 使用单例模式管理应用的全局状态。
 * 具体的状态管理逻辑已拆分到独立的管理器中：
 * - WifiStateManager: WiFi 相关状态管理
 * - BatteryStateManager: 电池相关状态管理
 */
class GlobalStateManager private constructor() {
    
    // 子管理器
    private val wifiStateManager = WifiStateManager()
    /**
     * Receives an old/new pair from the Wi-Fi, battery and control-method setters and from
     * `clearAllStates`; media capture and file-count changes never pass through it.
     */
    private val statusListenerManager = StatusListenerManager()
    private val volumeControlMethodManager = VolumeControlMethodManager()
    /**
     * Gate used at the top of each `handle*` method; the `macAddress` it checks defaults to null
     * when callers omit it.
     */
    private val deviceValidator = DeviceValidator()
    private val deviceFileCountManager = DeviceFileCountManager()
    private val batteryStateManager = BatteryStateManager()
    
    // 公共访问点
    val otaUpdateBadgeManager = OtaUpdateBadgeManager()
    /**
     * Exposed as-is; nothing in this class reads or changes it.
     */
    val otaSilentCheckSession = OtaSilentCheckSession()
    
    // 媒体采集遥控状态
    private val mediaCaptureStatusData = MutableLiveData<MediaCaptureUiState>()
    /**
     * Read-only view of `mediaCaptureStatusData`, so only this class can push new states.
     */
    val mediaCaptureStatusLiveData: LiveData<MediaCaptureUiState> = mediaCaptureStatusData

    /**
     * Main-thread mirror of `mediaCaptureVisionAuxBusy`; its value is only changed inside
     * `notifyVisionAuxBusy`.
     */
    private val mediaCaptureVisionAuxBusyData = MutableLiveData<Boolean>()
    val mediaCaptureVisionAuxBusyLiveData: LiveData<Boolean> = mediaCaptureVisionAuxBusyData

    @Volatile
    private var mediaCaptureVisionAuxBusy: Boolean = false

    /**
     * Bound to the main looper so posted callbacks can call `LiveData.setValue`, which is only
     * allowed on the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 设置辅助视觉是否占用设备，并在主线程通知 */
    fun setMediaCaptureVisionAuxBusy(busy: Boolean) {
        // The field is written before any dispatch, so a posted notification reads whatever value
        // is latest when it runs, not the value at post time.
        mediaCaptureVisionAuxBusy = busy
        // On the main thread the `LiveData` is updated synchronously; from any other thread the
        // update is queued on `mainHandler`.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notifyVisionAuxBusy()
        } else {
            mainHandler.post { notifyVisionAuxBusy() }
        }
    }

    /**
     * With the equality check, a quick background sequence of true then false queues two posts
     * that both read false, so observers may never see true.
     */
    private fun notifyVisionAuxBusy() {
        val busy = mediaCaptureVisionAuxBusy
        if (mediaCaptureVisionAuxBusyData.value != busy) {
            mediaCaptureVisionAuxBusyData.value = busy
        }
    }
    /**
     * Lazily creates the single instance on first access.
     */
    companion object {
        @Volatile
        private var INSTANCE: GlobalStateManager? = null
        
        /**
         * 获取单例实例
         */
        fun getInstance(): GlobalStateManager {
            // Double-checked locking: the unsynchronised read is the fast path, and the second
            // null check inside the lock stops two racing threads from each building an instance.
            return INSTANCE ?: synchronized(this) {
                INSTANCE ?: GlobalStateManager().also { INSTANCE = it }
            }
        }

        /** Kotlin callers read the singleton as a property. */
        val instance: GlobalStateManager
            @JvmName("instanceRef") get() = getInstance()
    }
    
    /**
     * 添加状态变化监听器
     * @param listener 状态变化监听器
     */
    fun addStatusChangeListener(listener: StatusChangeListener) {
        statusListenerManager.addStatusChangeListener(listener)
    }
    
    /**
     * 移除状态变化监听器
     * @param listener 状态变化监听器
     */
    fun removeStatusChangeListener(listener: StatusChangeListener) {
        statusListenerManager.removeStatusChangeListener(listener)
    }
    
    /**
     * 清除所有状态
     */
    fun clearAllStates() {
        // Resets Wi-Fi, control-method and media capture state in one call.
        AppLog.i("GlobalStateManager", "清除所有状态")
        
        // 保存当前状态用于通知
        val oldWifiStatus = wifiStateManager.getWifiConnectionStatus()
        val oldWifiEnabled = wifiStateManager.isWifiEnabled()
        val oldWifiHotspots = wifiStateManager.getScannedWifiHotspots()
        
        // 清除所有状态
        wifiStateManager.clearAllWifiStates()
        // Volume control method state is reset without a listener notification.
        volumeControlMethodManager.clearAllStates()
        // Posts a default media capture state and clears the vision-aux busy flag.
        clearMediaCaptureStatus()

        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.WIFI_CONNECTION_STATUS, oldWifiStatus, AIGlassesWanStatusEvent.WanConnectionStatus.NOT_CONNECTED)
        // Only the three Wi-Fi status kinds are announced, each with its fixed reset value:
        // NOT_CONNECTED, false and an empty list.
        statusListenerManager.notifyStatusChanged(StatusType.WIFI_ENABLED, oldWifiEnabled, false)
        statusListenerManager.notifyStatusChanged(StatusType.SCANNED_WIFI_HOTSPOTS, oldWifiHotspots, emptyList<AIGlassesWifiHotspot>())
    }

    /** 清除媒体采集遥控展示态 */
    fun clearMediaCaptureStatus() {
        // Uses `postValue`, so this is safe from any thread, but the state arrives later on the
        // main thread, and several posts made before it runs collapse into the last one.
        mediaCaptureStatusData.postValue(MediaCaptureUiState())
        setMediaCaptureVisionAuxBusy(false)
    }

    /**
     * 设置已扫描的WiFi热点列表
     * @param wifiHotspots WiFi热点列表
     */
    fun setScannedWifiHotspots(wifiHotspots: List<AIGlassesWifiHotspot>) {
        // Replaces the whole list; `addWifiHotspots` is the accumulating variant.
        val oldWifiHotspots = wifiStateManager.getScannedWifiHotspots()
        wifiStateManager.setScannedWifiHotspots(wifiHotspots)
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.SCANNED_WIFI_HOTSPOTS, oldWifiHotspots, wifiHotspots)
    }
    
    /**
     * 设置WiFi连接状态
     * @param wifiConnectionStatus WiFi连接状态枚举
     */
    fun setWifiConnectionStatus(wifiConnectionStatus: AIGlassesWanStatusEvent.WanConnectionStatus) {
        val oldWifiStatus = wifiStateManager.getWifiConnectionStatus()
        wifiStateManager.setWifiConnectionStatus(wifiConnectionStatus)
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.WIFI_CONNECTION_STATUS, oldWifiStatus, wifiConnectionStatus)
    }
    
    /**
     * 设置WiFi启用状态
     * @param wifiEnabled 是否启用WiFi
     */
    fun setWifiEnabled(wifiEnabled: Boolean) {
        // Same old-read, store, notify order as the other setters, so listeners always get the
        // previous value as the first argument.
        val oldWifiEnabled = wifiStateManager.isWifiEnabled()
        wifiStateManager.setWifiEnabled(wifiEnabled)
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.WIFI_ENABLED, oldWifiEnabled, wifiEnabled)
    }
    
    /**
     * 设置电池电量
     * @param level 电池电量
     */
    fun setBatteryLevel(level: Int) {
        val oldLevel = batteryStateManager.getBatteryLevel()
        // Listeners get the level read back from `batteryStateManager`, not the raw `level`
        // argument, so they see whatever value the manager actually stored.
        batteryStateManager.setBatteryLevel(level)
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.BATTERY_LEVEL, oldLevel, batteryStateManager.getBatteryLevel())
    }
    
    /**
     * 设置充电状态
     * @param isCharging 是否正在充电
     */
    fun setCharging(isCharging: Boolean) {
        val oldCharging = batteryStateManager.isCharging
        // `isCharging` is a plain property on `batteryStateManager`, read before and after the
        // write to build the notification pair.
        batteryStateManager.isCharging = isCharging
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.BATTERY_STATE, oldCharging, batteryStateManager.isCharging)
    }
    
    /**
     * 设置AI眼镜控制方式状态
     * @param aiGlassesControlMethodStatus AI眼镜控制方式状态
     */
    fun setAIGlassesControlMethodStatus(aiGlassesControlMethodStatus: Int) {
        // 获取旧的音量控制方式状态用于通知
        val oldVolumeStatus = volumeControlMethodManager.volumeControlMethodStatus
        
        // The old value comes from `volumeControlMethodStatus`, while the new value sent to
        // listeners is the raw `aiGlassesControlMethodStatus` argument.
        volumeControlMethodManager.setAIGlassesControlMethodStatus(aiGlassesControlMethodStatus)
        
        // 通知音量控制方式状态变化
        statusListenerManager.notifyStatusChanged(StatusType.VOLUME_CONTROL_METHOD, oldVolumeStatus, aiGlassesControlMethodStatus)
    }
    
    /**
     * 获取电池电量
     * @return 当前电池电量
     */
    fun getBatteryLevel(): Int {
        return batteryStateManager.getBatteryLevel()
    }
    
    /**
     * 获取充电状态
     * @return 当前是否正在充电
     */
    fun isCharging(): Boolean {
        return batteryStateManager.isCharging
    }
    
    /**
     * 获取音量控制方式状态
     * @return 当前音量控制方式状态
     */
    fun getVolumeControlMethodStatus(): Int {
        return volumeControlMethodManager.volumeControlMethodStatus
    }
    
    /**
     * 获取WiFi启用状态
     * @return 当前是否启用WiFi
     */
    fun isWifiEnabled(): Boolean {
        return wifiStateManager.isWifiEnabled()
    }
    
    /**
     * 获取WiFi连接状态
     * @return 当前WiFi连接状态
     */
    fun getWifiConnectionStatus(): AIGlassesWanStatusEvent.WanConnectionStatus {
        return wifiStateManager.getWifiConnectionStatus()
    }
    
    /**
     * 获取已扫描的WiFi热点列表
     * @return 已扫描的WiFi热点列表
     */
    fun getScannedWifiHotspots(): List<AIGlassesWifiHotspot> {
        return wifiStateManager.getScannedWifiHotspots()
    }
    
    /**
     * 添加WiFi热点到累积列表中
     * @param newHotspots 新扫描到的WiFi热点列表
     */
    fun addWifiHotspots(newHotspots: List<AIGlassesWifiHotspot>) {
        // Listeners receive the full accumulated list read after the add, not just `newHotspots`.
        val oldHotspots = wifiStateManager.getScannedWifiHotspots()
        wifiStateManager.addWifiHotspots(newHotspots)
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.SCANNED_WIFI_HOTSPOTS, oldHotspots, wifiStateManager.getScannedWifiHotspots())
    }
    
    /**
     * 清空累积的WiFi热点列表
     */
    fun clearWifiHotspots() {
        val oldHotspots = wifiStateManager.getScannedWifiHotspots()
        // Notifies with a fresh empty list as the new value, not by reading the list back from the
        // manager.
        wifiStateManager.clearWifiHotspots()
        
        // 通知状态变化
        statusListenerManager.notifyStatusChanged(StatusType.SCANNED_WIFI_HOTSPOTS, oldHotspots, emptyList<AIGlassesWifiHotspot>())
    }
    
    /**
     * 获取WiFi热点统计信息
     * @return 统计信息字符串
     */
    fun getWifiHotspotsStats(): String {
        return wifiStateManager.getWifiHotspotsStats()
    }

    /**
     * 获取全局状态摘要
     * @return 摘要字符串
     */
    fun getStatusSummary(): String {
        // The volume control method value is appended as a bare number without a label; each
        // section ends with a newline.
        return buildString {
            append("=== 全局状态摘要 ===")
            append('\n')
            append(wifiStateManager.getWifiStatusSummary())
            append('\n')
            append("监听器数量: " + statusListenerManager.getListenerCount())
            append('\n')
            append(volumeControlMethodManager.volumeControlMethodStatus)
            append('\n')
        }
    }

    // ========== 设备文件数量 ==========

    fun getPhotoCount(): LiveData<Int> {
        // `map` builds a new `LiveData` on every call, so each caller observes its own mapping. A
        // null count from the manager is emitted as 0.
        return deviceFileCountManager.photoCount.map { it ?: 0 }
    }

    fun getVideoCount(): LiveData<Int> {
        return deviceFileCountManager.videoCount.map { it ?: 0 }
    }

    fun getAudioCount(): LiveData<Int> {
        return deviceFileCountManager.audioCount.map { it ?: 0 }
    }

    fun getTotalFileCount(): LiveData<Int> {
        return deviceFileCountManager.totalCount.map { it ?: 0 }
    }

    /**
     * Returns the manager's current count directly, for callers that need a value now rather than
     * an observable.
     */
    fun getCurrentPhotoCount(): Int {
        return deviceFileCountManager.getPhotoCount()
    }

    fun getCurrentVideoCount(): Int {
        return deviceFileCountManager.getVideoCount()
    }

    fun getCurrentAudioCount(): Int {
        return deviceFileCountManager.getAudioCount()
    }

    fun getCurrentTotalFileCount(): Int {
        return deviceFileCountManager.getTotalCount()
    }

    fun updatePhotoCount(count: Int) {
        deviceFileCountManager.updatePhotoCount(count)
    }

    fun updateVideoCount(count: Int) {
        deviceFileCountManager.updateVideoCount(count)
    }

    fun updateAudioCount(count: Int) {
        deviceFileCountManager.updateAudioCount(count)
    }

    /**
     * Passes all three counts in one call rather than three separate updates.
     */
    fun updateAllFileCounts(photoCount: Int, videoCount: Int, audioCount: Int) {
        deviceFileCountManager.updateAllCounts(photoCount, videoCount, audioCount)
    }

    fun clearAllFileCounts() {
        deviceFileCountManager.clearAll()
    }
    
    /**
     * 处理AI眼镜设备配置事件（更新数据库）
     * 
     * @param deviceConfigEvent 设备配置事件
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleDeviceConfigEvent(deviceConfigEvent: AIGlassesDeviceConfigEvent, macAddress: String? = null) {
        // Events from a different device, or ones the validator rejects for a null `macAddress`,
        // are dropped without logging.
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            // 非当前设备数据，忽略
            return
        }
        AppLog.i("GlobalStateManager", "处理AI眼镜设备配置事件: " +
                "longPress3SUIVisible=${deviceConfigEvent.longPress3SUIVisible}, " +
                "useBluetoothForTransfer=${deviceConfigEvent.useBluetoothForTransfer}, " +
                "voiceLinkPrioritySettingVisible=${deviceConfigEvent.voiceLinkPrioritySettingVisible}, " +
                "photoPostProcessingCapabilitySupported=${deviceConfigEvent.photoPostProcessingCapabilitySupported}, " +
                "wearDetectionSupported=${deviceConfigEvent.wearDetectionSupported}, " +
                "generalDeviceParamsSupported=${deviceConfigEvent.generalDeviceParamsSupported}, " +
                "mediaCaptureSupported=${deviceConfigEvent.mediaCaptureSupported}, " +
                "recordingParamsSupported=${deviceConfigEvent.recordingParamsSupported}, " +
                "touchMappingSupported=${deviceConfigEvent.touchMappingSupported}, " +
                "homeFeaturesSupported=${deviceConfigEvent.homeFeaturesSupported}, " +
                "simultaneousTranslationHandsFree=${deviceConfigEvent.simultaneousTranslationHandsFree}, " +
                "voiceTonePureLocal=${deviceConfigEvent.voiceTonePureLocal}, " +
                "glassesWifiSettingVisible=${deviceConfigEvent.glassesWifiSettingVisible}, " +
                "videoResolutionSettingVisible=${deviceConfigEvent.videoResolutionSettingVisible}, " +
                "videoQualitySettingVisible=${deviceConfigEvent.videoQualitySettingVisible}, " +
                "voiceWakeSettingVisible=${deviceConfigEvent.voiceWakeSettingVisible}, " +
                "voiceActionSupported=${deviceConfigEvent.voiceActionSupported}, " +
                "videoDurationSettingVisible=${deviceConfigEvent.videoDurationSettingVisible}, " +
                "设备: $macAddress")
        
        // 更新数据库中的设备配置表
        AiGlassesDeviceConfigRepository.getInstance().mergeUpdateAsync(macAddress) { config ->
            config.longPress3SUIVisible = deviceConfigEvent.longPress3SUIVisible
            config.useBluetoothForTransfer = deviceConfigEvent.useBluetoothForTransfer
            config.voiceLinkPrioritySettingVisible = deviceConfigEvent.voiceLinkPrioritySettingVisible
            config.photoPostProcessingSupported = deviceConfigEvent.photoPostProcessingCapabilitySupported
            config.wearDetectionSupported = deviceConfigEvent.wearDetectionSupported
            config.generalParamsSupported = deviceConfigEvent.generalDeviceParamsSupported
            config.mediaCaptureSupported = deviceConfigEvent.mediaCaptureSupported
            config.recordingParamsSupported = deviceConfigEvent.recordingParamsSupported
            config.touchMappingSupported = deviceConfigEvent.touchMappingSupported
            config.homeFeaturesSupported = deviceConfigEvent.homeFeaturesSupported
            config.simultaneousTranslationHandsFree = deviceConfigEvent.simultaneousTranslationHandsFree
            config.voiceTonePureLocal = deviceConfigEvent.voiceTonePureLocal
            config.glassesWifiSettingVisible = deviceConfigEvent.glassesWifiSettingVisible
            config.videoResolutionSettingVisible = deviceConfigEvent.videoResolutionSettingVisible
            config.videoQualitySettingVisible = deviceConfigEvent.videoQualitySettingVisible
            config.voiceWakeSettingVisible = deviceConfigEvent.voiceWakeSettingVisible
            // `appActiveSupported` is copied into the config even though the log line above does
            // not print it.
            config.appActiveSupported = deviceConfigEvent.appActiveSupported
            config.voiceActionSupported = deviceConfigEvent.voiceActionSupported
            config.videoDurationSettingVisible = deviceConfigEvent.videoDurationSettingVisible
            // 不支持首页自定义时清空快照与固件版本
            if (!deviceConfigEvent.homeFeaturesSupported) {
                config.homeFeaturesJson = null
                config.homeFeaturesFirmwareVersion = null
            }
        }
        // Runs right after the repository call is made, on the caller's thread, without waiting
        // for the config write. Media capture UI state is reset whenever the device reports the
        // feature as unsupported.
        if (!deviceConfigEvent.mediaCaptureSupported) {
            clearMediaCaptureStatus()
        }
    }
    
    /**
     * 处理媒体采集状态通知
     *
     * @param mediaCaptureEvent 媒体采集状态事件
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleMediaCaptureStatusEvent(
        mediaCaptureEvent: AIGlassesMediaCaptureStatusEvent,
        macAddress: String? = null
    ) {
        // Device gate; unlike the Wi-Fi and battery handlers, a rejected event returns without a
        // comment or log.
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            return
        }

        // 计时字段为累计时长（秒）

        val state = MediaCaptureUiState(
            phase = if (mediaCaptureEvent.valid) mediaCaptureEvent.phase else AiGlassesMediaCapturePhase.IDLE.code,
            action = if (mediaCaptureEvent.valid) mediaCaptureEvent.action else 0xFF,
            elapsedSeconds = if (mediaCaptureEvent.valid) mediaCaptureEvent.elapsedSeconds else 0,
            lastUpdateMs = System.currentTimeMillis(),
            valid = mediaCaptureEvent.valid,
            reason = if (mediaCaptureEvent.valid) mediaCaptureEvent.reason else null,
            message = if (mediaCaptureEvent.valid) mediaCaptureEvent.message else null
        )
        // When `valid` is false every device field is replaced. For example, an event with
        // valid=false, phase 2 and elapsedSeconds 37 becomes
        // phase=`AiGlassesMediaCapturePhase.IDLE.code`, action=0xFF, elapsedSeconds=0, reason and
        // message null, while valid=false is kept and `lastUpdateMs` is still stamped now.
        AppLog.d(
            "GlobalStateManager",
            "媒体采集状态: phase=0x${Integer.toHexString(state.phase)}, action=0x${Integer.toHexString(state.action)}, " +
                "elapsed=${state.elapsedSeconds}s" +
                (state.reason?.let { ", reason=0x${Integer.toHexString(it)}" } ?: "") +
                ", 设备=$macAddress"
        )
        // Posted so that device callbacks on any thread can publish; observers get the state on
        // the main thread.
        mediaCaptureStatusData.postValue(state)
    }

    /**
     * 处理广域网状态事件
     * 
     * @param wanStatusEvent 广域网状态事件
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleWanStatusEvent(wanStatusEvent: AIGlassesWanStatusEvent, macAddress: String? = null) {
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            // 非当前设备数据，忽略
            return
        }
        AppLog.i("GlobalStateManager", "处理广域网状态事件: ${wanStatusEvent.status}, 设备: $macAddress")
        // Routed through the setter so WIFI_CONNECTION_STATUS listeners get the old and new
        // status.
        setWifiConnectionStatus(wanStatusEvent.status)
    }
    
    /**
     * 处理扫描到的WiFi热点事件
     * 
     * @param wifiHotspots 扫描到的WiFi热点列表
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleScannedWifiHotspotsEvent(wifiHotspots: List<AIGlassesWifiHotspot>, macAddress: String? = null) {
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            // 非当前设备数据，忽略
            return
        }
        // Hotspots are added to the list already held rather than replacing it;
        // `clearWifiHotspots` or `clearAllStates` must be called to start a fresh scan list.
        AppLog.i("GlobalStateManager", "处理扫描到的WiFi热点事件: ${wifiHotspots.size} 个热点, 设备: $macAddress")
        
        // 累积WiFi热点到全局列表中
        addWifiHotspots(wifiHotspots)
        
        // Logs the accumulated total after the add, which can exceed the count in this event.
        AppLog.i("GlobalStateManager", "当前累积WiFi热点总数: ${wifiStateManager.getScannedWifiHotspots().size} 个")
    }
    
    /**
     * 处理控制方式事件（更新音量控制方式状态）
     * 
     * @param controlMethodEvent 控制方式事件
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleControlMethodEvent(controlMethodEvent: AIGlassesControlMethodEvent, macAddress: String? = null) {
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            // 非当前设备数据，忽略
            return
        }
        // Only `controlMethod` is taken from the event; it is stored and reported as an `Int`.
        AppLog.i("GlobalStateManager", "处理AI眼镜控制方法事件: ${controlMethodEvent.controlMethod}, 设备: $macAddress")
        // This goes through setAIGlassesControlMethodStatus, so VOLUME_CONTROL_METHOD listeners
        // are notified for device events.
        setAIGlassesControlMethodStatus(controlMethodEvent.controlMethod)
    }
    
    /**
     * 处理电池状态事件（更新电池状态）
     * 
     * @param batteryEvent 电池状态事件
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleBatteryEvent(batteryEvent: BatteryEvent, macAddress: String? = null) {
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            // 非当前设备数据，忽略
            return
        }
        AppLog.i("GlobalStateManager", "处理电池状态事件: ${batteryEvent.battery}%, " +
                "charging=${batteryEvent.isCharging}, 设备: $macAddress")
        // The level goes through setBatteryLevel and notifies BATTERY_LEVEL listeners. Charging
        // goes through setCharging and notifies BATTERY_STATE listeners.
        setBatteryLevel(batteryEvent.battery)
        // Charging is set after the level, so BATTERY_LEVEL listeners run before BATTERY_STATE
        // listeners for the same event.
        setCharging(batteryEvent.isCharging)
    }
    
    /**
     * 处理设备能力位图事件（按需更新数据库）
     *
     * 行为：
     * - 可识别：将 mask0 写入设备配置
     * - 不可识别：清除 capabilityMask0 缓存
     *
     * @param capabilityEvent 设备能力事件
     * @param macAddress 事件携带的MAC地址，用于验证设备匹配
     */
    fun handleDeviceCapabilityEvent(capabilityEvent: DeviceCapabilityEvent, macAddress: String? = null) {
        if (!deviceValidator.isCurrentDeviceData(macAddress)) {
            return
        }

        // One repository instance serves both branches below.
        val repo = AiGlassesDeviceConfigRepository.getInstance()
        // Only for valid events is `mask0` kept; the `capVersion` value is logged in hex in both
        // branches but never stored.
        if (capabilityEvent.isValid) {
            AppLog.i(
                "GlobalStateManager",
                "处理设备能力位图事件: cap_version=0x${Integer.toHexString(capabilityEvent.capVersion)}, mask[0]=0x${Integer.toHexString(capabilityEvent.mask0)}, 设备: $macAddress"
            )
            // Only `capabilityMask0` is touched, so the other config fields written by
            // `handleDeviceConfigEvent` are left as the repository holds them.
            repo.mergeUpdateAsync(macAddress) { config ->
                config.capabilityMask0 = capabilityEvent.mask0
            }
        } else {
            AppLog.i(
                "GlobalStateManager",
                "处理设备能力位图事件: 不可识别（cap_version=0x${Integer.toHexString(capabilityEvent.capVersion)}），清除缓存, 设备: $macAddress"
            )
            // Writing null rather than skipping the update means a mask cached from an earlier
            // valid event does not outlive an unrecognised one.
            repo.mergeUpdateAsync(macAddress) { config ->
                config.capabilityMask0 = null
            }
        }
    }
    
}
